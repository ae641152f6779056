package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's {@code GetTokenResult}: a user's ID token.
 */
public class GetTokenResult {

    private final String mToken;

    GetTokenResult(String token) {
        mToken = token;
    }

    /**
     * Returns the token.
     *
     * @return the token
     */
    public String getToken() {
        return mToken;
    }
}
