package com.google.firebase.database;

/**
 * Stands in for Firebase's DatabaseError under its shrunk name {@code c}; errors the in-memory
 * database reports are of this class, so they fit both names.
 */
public class c extends DatabaseError {

    c(int code, String message) {
        super(code, message);
    }
}
