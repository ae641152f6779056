package com.google.firebase.auth;


/**
 * Stands in for Firebase Auth's FirebaseAuthInvalidUserException: an error code and message of a failed sign-in.
 */
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
