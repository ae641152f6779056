package com.google.firebase.database;

/**
 * Stands in for Firebase's ValueEventListener under its shrunk name {@code q}: {@code a} on data,
 * {@code b} on cancel.
 */
public interface q {
    void a(b snapshot);

    void b(c error);
}
