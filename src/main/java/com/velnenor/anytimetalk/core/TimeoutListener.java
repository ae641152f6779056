/*
 * Wraps a Firebase Realtime Database completion callback with an optional timeout posted on an
 * Android Handler, and turns the result into onSuccess, onFailure or onTimeout hooks for
 * subclasses to override. withTimeout schedules the timeout, and onComplete cancels it before
 * dispatching. A timeout therefore cannot fire after completion, though completion can still
 * arrive after a timeout has fired. onTimeout runs on the handler's thread.
 */
package com.velnenor.anytimetalk.core;

import android.os.Handler;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * Wrap the firebase offered listener interface with timeout support.
 */
class TimeoutListener implements DatabaseReference.CompletionListener {
    private static final String LOG_TAG = "r";

    private final String name;

    private final Handler mHandler;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.w(LOG_TAG, name + "#Timeout");
            onTimeout();
        }
    };

    @Override
    public final void onComplete(final DatabaseError dbError, final DatabaseReference data) {
        mHandler.removeCallbacks(timeoutTask);
        if (dbError == null) {
            Logger.d(LOG_TAG, name + "#onComplete succeeded: " + data);
            onSuccess();
        } else {
            Logger.w(LOG_TAG, name + "#onComplete failed: " + dbError + " : " + data);
            onFailure(dbError);
        }
    }

    TimeoutListener(Handler handler, String name) {
        this.mHandler = handler;
        this.name = name;
    }

    /**
     * Setup a timeout, after which onTimeout() will be called.
     * Note that calling this does not prevent onSuccess() or onFailure()
     */
    TimeoutListener withTimeout(long timeoutMillis) {
        // Each call posts the same task again; removeCallbacks in onComplete clears every pending
        // post of it.
        mHandler.postDelayed(timeoutTask, timeoutMillis);
        return this;
    }

    protected void onTimeout() {
    }

    protected void onSuccess() {
    }

    protected void onFailure(DatabaseError firebaseError) {
    }
}
