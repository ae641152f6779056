package com.google.firebase.auth;


/**
 * Stands in for Firebase Auth's FirebaseAuthRecentLoginRequiredException: an error code and message of a failed sign-in.
 */
public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    public FirebaseAuthRecentLoginRequiredException(String errorCode, String message) {
        super(errorCode, message);
    }
}
