/*
 * Receives a Google sign-out outcome; a missing or false broadcast result becomes FAILED.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.support.annotation.NonNull;

public interface GoogleSignOutCallback {
    public enum ResultType {
        SUCCEEDED,
        FAILED
    }

    void onResult(@NonNull ResultType resultType);
}
