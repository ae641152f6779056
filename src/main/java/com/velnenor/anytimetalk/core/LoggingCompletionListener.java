/*
 * Logs the outcome of a Firebase Realtime Database write, tagged with a caller-given name: a debug
 * line on success, or a warning with the error otherwise. It takes no other action.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * Simple Listener implementation that logs.
 */
class LoggingCompletionListener implements DatabaseReference.CompletionListener {
    private static final String LOG_TAG = "s";

    /**
     * Prefix that tells log lines from different operations apart.
     */
    private final String name;

    @Override
    public void onComplete(final DatabaseError dbError, final DatabaseReference data) {
        if (dbError == null) {
            Logger.d(LOG_TAG, name + "#onComplete succeeded: " + data);
        } else {
            Logger.w(LOG_TAG, name + "#onComplete failed: " + dbError + " : " + data);
        }
    }

    LoggingCompletionListener(String name) {
        this.name = name;
    }
}
