/*
 * Receives the current Firebase sign-in state; FirebaseAuthenticator reports UNKNOWN_ERROR with a
 * null user id when no manager answers.
 */
package com.velnenor.anytimetalk.voice.auth.firebase;

import android.support.annotation.NonNull;

public interface FirebaseSignInStateCallback {

    public enum ResultType {
        ALREADY_SIGNED,
        NOT_SIGNED,
        INVALID_TOKEN,
        GOOGLE_PLAY_SERVICES_ERROR,
        UNKNOWN_ERROR
    }

    void onResult(@NonNull ResultType result, String userId);
}
