package com.google.firebase.database;

/**
 * Stands in for Firebase's DataSnapshot (long name); the in-memory database hands out these, so a
 * snapshot fits both this name and the shrunk {@link b}.
 */
public class DataSnapshot extends b {

    DataSnapshot(DatabaseReference ref, Object value) {
        super(ref instanceof d ? (d) ref : new d(ref.mPath), value);
    }
}
