/*
 * Base for types bound to one database reference, fixed at construction and used for value
 * removal.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DatabaseReference;

abstract class DatabaseNode {

    protected final DatabaseReference reference;

    protected DatabaseNode(DatabaseReference ref) {
        reference = ref;
    }

    void removeValue(DatabaseReference.CompletionListener listener) {
        reference.removeValue(listener);
    }
}
