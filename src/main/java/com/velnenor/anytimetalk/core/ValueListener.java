/*
 * Wraps a Firebase DatabaseReference as a value listener that logs each change or cancellation at
 * debug level.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;

class ValueListener extends DatabaseNode implements ValueEventListener {

    private static final String LOG_TAG = "aa";

    /**
     * Keeps add and remove paired, so repeated startListening calls register the listener only
     * once and stopListening removes it only if it was added.
     */
    private boolean listening;


    protected ValueListener(DatabaseReference reference) {
        super(reference);
    }

    void release() {
        // Adds this object for one single-value read; it does not touch the listening flag, so
        // stopListening does not remove this registration.
        reference.addListenerForSingleValueEvent(this);
    }

    void startListening() {
        if (!listening) {
            reference.addValueEventListener(this);
            listening = true;
        }
    }

    void stopListening() {
        if (listening) {
            reference.removeEventListener(this);
            listening = false;
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // This base behavior only logs; the snapshot value is printed only when debugging is on.
        Logger.debug(LOG_TAG, "onDataChange: " + reference + " -> " + dataSnapshot.getValue());
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Logger.debug(LOG_TAG, "onCancelled: " + reference + " : " + databaseError);
    }
}
