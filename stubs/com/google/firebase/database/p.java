package com.google.firebase.database;

/**
 * Stands in for Firebase's Transaction (shrunk {@code p}): {@code p.a} is the handler,
 * {@code p.b} the result, {@code p.a(j)} success and {@code p.Gc()} abort.
 */
public class p {

    /** Transaction handler: {@code b} changes the data, {@code a} reports the outcome. */
    public interface a {
        b b(j mutableData);

        void a(c error, boolean committed, com.google.firebase.database.b snapshot);
    }

    /** Outcome of the handler's step. */
    public static class b {
        private final boolean mSuccess;

        b(boolean success) {
            mSuccess = success;
        }

        boolean isSuccess() {
            return mSuccess;
        }
    }

    /** Commit the data the handler set. */
    public static b a(j mutableData) {
        return new b(true);
    }

    /** Abort the transaction. */
    public static b Gc() {
        return new b(false);
    }
}
