/*
 * Receives a Google ID-token result; GoogleAuthenticator reports FAILED exactly when the token is
 * null.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.support.annotation.NonNull;

public interface GoogleSignInCallback {
    public enum ResultType {
        PASSED,
        ALREADY_PROVIDED_TOKEN,
        TOKEN_EXPIRED,
        FAILED
    }

    void onResult(@NonNull ResultType resultType, String token, String displayName);
}
