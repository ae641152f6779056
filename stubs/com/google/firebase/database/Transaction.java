package com.google.firebase.database;

/**
 * Stands in for Firebase's Transaction: the handler, its result, and the success and abort
 * results.
 */
public class Transaction {

    /** Transaction handler: changes the data, then hears the outcome. */
    public interface Handler {
        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
    }

    /** Outcome of the handler's step. */
    public static class Result {
        private final boolean mSuccess;

        Result(boolean success) {
            mSuccess = success;
        }

        boolean isSuccess() {
            return mSuccess;
        }
    }

    /** Commit the data the handler set. */
    public static Result success(MutableData mutableData) {
        return new Result(true);
    }

    /** Abort the transaction. */
    public static Result abort() {
        return new Result(false);
    }
}
