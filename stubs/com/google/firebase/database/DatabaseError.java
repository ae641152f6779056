package com.google.firebase.database;

/**
 * Stands in for Firebase's DatabaseError: an error code and message reported to listeners.
 */
public class DatabaseError {

    /** The client's code threw inside a transaction. */
    public static final int USER_CODE_EXCEPTION = -11;

    /** The database's security rules refused the operation. */
    public static final int PERMISSION_DENIED = -3;

    private final int mCode;
    private final String mMessage;

    DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    /** The error code (negative, as Firebase numbers them). */
    public int getCode() {
        return mCode;
    }

    /** The message of the error. */
    public String getMessage() {
        return mMessage;
    }

    /** The error as an exception. */
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
