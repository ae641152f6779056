/*
 * Receives a Firebase sign-out outcome; FirebaseAuthenticator reports UNKNOWN_ERROR when no
 * manager handles the request.
 */
package com.velnenor.anytimetalk.voice.auth.firebase;

import android.support.annotation.NonNull;

public interface FirebaseSignOutCallback {

    public enum ResultType {
        SUCCEEDED,
        SIGN_IN_AGAIN,
        NETWORK_UNAVAILABLE,
        UNKNOWN_ERROR
    }

    void onResult(@NonNull ResultType resultType);
}
