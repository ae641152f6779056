package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's {@code AuthCredential}: the proof a user signs in with, here the
 * ID token of a Google account.
 */
public class AuthCredential {

    private final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }

    String getIdToken() {
        return mIdToken;
    }
}
