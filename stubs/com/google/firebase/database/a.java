package com.google.firebase.database;

/**
 * Stands in for Firebase's ChildEventListener under its shrunk name {@code a}. The database calls
 * the long-named methods; by default they hand on to the shrunk ones ({@code a} added, {@code b}
 * removed/changed/cancelled, {@code c} moved).
 */
public interface a {
    void a(b snapshot, String previousChildName);

    void b(b snapshot);

    void b(b snapshot, String previousChildName);

    void b(c error);

    void c(b snapshot, String previousChildName);

    default void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        a(snapshot, previousChildName);
    }

    default void onChildRemoved(DataSnapshot snapshot) {
        b(snapshot);
    }

    default void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        b(snapshot, previousChildName);
    }

    default void onCancelled(DatabaseError error) {
        b((c) error);
    }
}
