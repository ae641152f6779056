/*
 * Logs every child event on one database reference, reporting the key and value of each affected
 * child. attach and detach keep the listener registered at most once, and removal happens only
 * while it is registered. Subclasses override the callbacks to act on events. The attached flag is
 * the only state and is plain, unsynchronized.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

class ChildListener extends DatabaseNode implements ChildEventListener {

    private static final String LOG_TAG = "v";
    /**
     * Set only after addChildEventListener returns and cleared only after removeEventListener, so
     * it mirrors this object's own registration.
     */
    private boolean attached;

    protected ChildListener(DatabaseReference ref) {
        super(ref);
    }

    /**
     * Attach {@link ChildEventListener}.
     */
    void attach() {
        // Repeated calls register the listener at most once until detach is called.
        if (!attached) {
            reference.addChildEventListener(this);
            attached = true;
            Logger.debug(LOG_TAG, "ChildEventListener added to " + reference);
        }
    }

    /**
     * Detach {@link ChildEventListener}.
     */
    void detach() {
        // Detaching an unattached listener does nothing, so calling detach twice is harmless.
        if (attached) {
            reference.removeEventListener(this);
            attached = false;
            Logger.debug(LOG_TAG, "ChildEventListener removed from " + reference);
        }
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
        Logger.debug(LOG_TAG, "onChildAdded: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        Logger.debug(LOG_TAG, "onChildRemoved: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        Logger.debug(LOG_TAG, "onChildChanged: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }

    /**
     * Cancellation is only logged; attached stays true, so a later detach still calls
     * removeEventListener.
     */
    @Override
    public void onCancelled(DatabaseError error) {
        Logger.debug(LOG_TAG, "onCancelled: " + reference + " : " + error);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        Logger.debug(LOG_TAG, "onChildMoved: " + reference + " -> { "
                + dataSnapshot.getKey() + ", " + dataSnapshot.getValue() + " }");
    }
}
