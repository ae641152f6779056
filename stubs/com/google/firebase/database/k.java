package com.google.firebase.database;

import java.util.List;

/**
 * Stands in for Firebase's OnDisconnect under its shrunk name {@code k}; references hand out
 * these, so they fit both names.
 */
public class k extends OnDisconnect {
    k(List<String> path) {
        super(path);
    }
}
