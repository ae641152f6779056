package com.google.firebase.database;

/**
 * Stands in for Firebase's ChildEventListener: the database reports children added, removed and
 * changed, and a cancel.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);
}
