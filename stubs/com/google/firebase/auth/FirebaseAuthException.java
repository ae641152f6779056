package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stands in for Firebase Auth's FirebaseAuthException: an error code and message of a failed sign-in.
 */
public class FirebaseAuthException extends FirebaseException {
    private final String mErrorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
