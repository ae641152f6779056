/*
 * Receives a Firebase sign-in outcome; FirebaseAuthenticator reports UNKNOWN_ERROR with a null
 * user id when no manager handles the request.
 */
package com.velnenor.anytimetalk.voice.auth.firebase;

import android.support.annotation.NonNull;

public interface FirebaseSignInCallback {

    public enum ResultType {
        PASSED,
        REDUNDANT_SIGN_IN,
        NETWORK_UNAVAILABLE,
        INVALID_TOKEN,
        INVALID_ACCOUNT,
        UNKNOWN_ERROR
    }

    void onResult(@NonNull ResultType result, String myUserId);
}
