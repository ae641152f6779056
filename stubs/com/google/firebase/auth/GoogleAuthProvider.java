package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's {@code GoogleAuthProvider}: makes a credential from a Google
 * account's tokens.
 */
public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /**
     * Makes a credential from a Google ID token.
     *
     * @param idToken the ID token
     * @param accessToken the access token, may be null
     * @return the credential
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
