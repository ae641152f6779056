package com.google.firebase.auth;


/**
 * Stands in for Firebase Auth's FirebaseAuthUserCollisionException: an error code and message of a failed sign-in.
 */
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
