package com.google.firebase.database;

/**
 * Stands in for Firebase's DatabaseException: a value could not be converted or written.
 */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
