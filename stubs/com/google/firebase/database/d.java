package com.google.firebase.database;

import java.util.List;

/**
 * Stands in for Firebase's DatabaseReference under its shrunk name {@code d}; every reference the
 * in-memory database hands out is one of these, so it fits both names.
 */
public class d extends DatabaseReference {

    /** Completion of a write (shrunk CompletionListener). */
    public interface a {
        void a(c error, d ref);
    }

    d(List<String> path) {
        super(path);
    }
}
