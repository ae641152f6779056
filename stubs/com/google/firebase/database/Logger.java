package com.google.firebase.database;

/**
 * Stands in for Firebase's database Logger: its log levels.
 */
public interface Logger {
    /** Log levels of the database client. */
    enum Level {
        DEBUG, INFO, WARN, ERROR, NONE
    }
}
