package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Firebase's OnDisconnect: writes armed at a location to run when this client loses
 * its connection. Clients of the in-memory database share the process and never lose it, so the
 * armed writes are kept until cancelled; arming and cancelling report completion as the server
 * would.
 */
public class OnDisconnect {

    private static final Map<List<String>, Object> sArmed = new HashMap<>();
    private static final Object REMOVE = new Object();

    private final List<String> mPath;

    OnDisconnect(List<String> path) {
        mPath = new ArrayList<>(path);
    }

    /** Arms a write of the value at this location. */
    public void setValue(Object value, DatabaseReference.CompletionListener listener) {
        arm(value == null ? REMOVE : Values.normalize(value), listener);
    }

    /** Arms the removal of this location. */
    public void removeValue() {
        arm(REMOVE, null);
    }

    /** Disarms the writes at this location and below. */
    public void cancel(final DatabaseReference.CompletionListener listener) {
        synchronized (sArmed) {
            for (Iterator<List<String>> it = sArmed.keySet().iterator(); it.hasNext();) {
                List<String> path = it.next();
                if (path.size() >= mPath.size() && path.subList(0, mPath.size()).equals(mPath)) {
                    it.remove();
                }
            }
        }
        complete(listener);
    }

    private void arm(Object value, DatabaseReference.CompletionListener listener) {
        synchronized (sArmed) {
            sArmed.put(mPath, value);
        }
        complete(listener);
    }

    private void complete(final DatabaseReference.CompletionListener listener) {
        if (listener != null) {
            final DatabaseReference ref = new DatabaseReference(mPath);
            MemoryDatabase.INSTANCE.post(() -> listener.onComplete(null, ref));
        }
    }
}
