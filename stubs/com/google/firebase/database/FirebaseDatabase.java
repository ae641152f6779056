package com.google.firebase.database;

import java.util.List;

/**
 * Stands in for Firebase's FirebaseDatabase: the entry to the in-memory database shared by the
 * process.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    private Logger.Level mLogLevel = Logger.Level.INFO;

    private FirebaseDatabase() {
    }

    /** The process's database. */
    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    /** Sets how much the client logs. */
    public void setLogLevel(Logger.Level level) {
        mLogLevel = level;
    }

    /** Reference to a path from the root. */
    public DatabaseReference getReference(String path) {
        List<String> parts = DatabaseReference.split(path);
        return new DatabaseReference(parts);
    }
}
