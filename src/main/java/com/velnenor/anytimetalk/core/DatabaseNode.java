package com.velnenor.anytimetalk.core;

import com.google.firebase.database.d;

/**
 * Base for helpers bound to one database reference.
 */
abstract class DatabaseNode {

    protected final d reference;

    protected DatabaseNode(d ref) {
        reference = ref;
    }

    void addSingleValueListener(d.a listener) {
        reference.b(listener);
    }
}
