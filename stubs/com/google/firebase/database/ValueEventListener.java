package com.google.firebase.database;

/**
 * Stands in for Firebase's ValueEventListener (long names); the database calls it through the
 * shrunk {@link q} methods, which hand on to these.
 */
public interface ValueEventListener extends q {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);

    @Override
    default void a(b snapshot) {
        onDataChange((DataSnapshot) snapshot);
    }

    @Override
    default void b(c error) {
        onCancelled(error);
    }
}
