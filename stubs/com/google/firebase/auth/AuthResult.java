package com.google.firebase.auth;

/**
 * Stands in for Firebase Auth's {@code AuthResult}: the outcome of a sign-in.
 */
public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    /**
     * Returns the signed-in user.
     *
     * @return the user
     */
    public FirebaseUser getUser() {
        return mUser;
    }
}
