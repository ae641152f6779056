package com.google.firebase.auth;


/**
 * Stands in for Firebase Auth's FirebaseAuthInvalidCredentialsException: an error code and message of a failed sign-in.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
