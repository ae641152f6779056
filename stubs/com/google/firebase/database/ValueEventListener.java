package com.google.firebase.database;

/**
 * Stands in for Firebase's ValueEventListener: told of the data at a location and of a cancel.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
