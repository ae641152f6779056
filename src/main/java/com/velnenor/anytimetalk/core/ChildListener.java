package com.velnenor.anytimetalk.core;

import com.google.firebase.database.a;
import com.google.firebase.database.b;
import com.google.firebase.database.c;
import com.google.firebase.database.d;

/**
 * Child listener that only logs events; subclasses override the callbacks they need.
 */
class ChildListener extends DatabaseNode implements a {

    private static final String LOG_TAG = "v";
    private boolean attached;

    protected ChildListener(d ref) {
        super(ref);
    }

    /**
     * Attach {@link a}.
     */
    void attach() {
        // The flag stops a second registration on the same reference, so one detach always undoes
        // the listener.
        if (!attached) {
            reference.a(this);
            attached = true;
            Logger.debug(LOG_TAG, "ChildEventListener added to " + reference);
        }
    }

    /**
     * Detach {@link a}.
     */
    void detach() {
        // Detaching when not attached is a no-op.
        if (attached) {
            reference.b(this);
            attached = false;
            Logger.debug(LOG_TAG, "ChildEventListener removed from " + reference);
        }
    }

    @Override
    public void a(b dataSnapshot, String s) {
        Logger.debug(LOG_TAG, "onChildAdded: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }

    @Override
    public void b(b dataSnapshot) {
        Logger.debug(LOG_TAG, "onChildRemoved: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }

    @Override
    public void b(b dataSnapshot, String s) {
        Logger.debug(LOG_TAG, "onChildChanged: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }

    @Override
    public void b(c error) {
        Logger.debug(LOG_TAG, "onCancelled: " + reference + " : " + error);
    }

    @Override
    public void c(b dataSnapshot, String s) {
        Logger.debug(LOG_TAG, "onChildMoved: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }
}
