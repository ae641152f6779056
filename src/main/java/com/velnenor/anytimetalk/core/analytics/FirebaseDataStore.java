/*
 * Keeps AnalyticsNetworkInfo records in the Firebase Realtime Database at
 * firebaseRef/folder/userId. storeData overwrites the node and cleanData deletes it, both only
 * logging the outcome. takeOutData waits until the node holds readable data and hands it to the
 * callback once; a cancellation or a 10-second timeout on the main looper delivers null instead.
 * An AtomicReference around the callback decides which of those three paths delivers.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.velnenor.anytimetalk.core.Logger;

import java.util.concurrent.atomic.AtomicReference;

class FirebaseDataStore implements AnalyticsDataStore {

    private final static String LOG_TAG = "n";

    private final DatabaseReference firebaseRef;
    /**
     * Bound to the main looper, so the timeout runnable runs on the main thread.
     */
    private final Handler mHandler;

    FirebaseDataStore(DatabaseReference firebaseRef) {
        this.firebaseRef = firebaseRef;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds firebaseRef/folder/userId, the one path shared by storeData, takeOutData and
     * cleanData.
     */
    private DatabaseReference getNode(String folder, String userId) {
        return firebaseRef.child(folder).child(userId);
    }

    @Override
    public void storeData(AnalyticsNetworkInfo dataNetworkInfo, String folder, String userId) {
        DatabaseReference node = getNode(folder, userId);

        // setValue replaces whatever was at the node with the public fields of
        // AnalyticsNetworkInfo; failures are only logged, so callers never learn of them.
        node.setValue(dataNetworkInfo, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    Logger.d(LOG_TAG, "storeData onComplete succeeded");
                } else {
                    Logger.w(LOG_TAG, "storeData onComplete failed: " + databaseError);
                }
            }
        });
    }

    @Override
    public void takeOutData(final TakeOutCallback callback, final String folder, final String userId) {
        // getAndSet(null) gives the callback to whichever path asks first and null to any later
        // one, so onDataReceived runs at most once.
        final AtomicReference<TakeOutCallback> callbackRef = new AtomicReference<>(callback);
        final DatabaseReference node = getNode(folder, userId);

        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.w(LOG_TAG, "takeOutData timeout");
                // The listener stays attached after a timeout; later data finds the reference
                // empty, detaches it, and delivers nothing.
                TakeOutCallback callback = callbackRef.getAndSet(null);
                if (callback != null) {
                    callback.onDataReceived(null);
                }
            }
        };

        node.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node only logs and keeps listening, so data written later can still
                // arrive before the timeout.
                if (dataSnapshot.exists()) {
                    AnalyticsNetworkInfo net = null;

                    // A snapshot that cannot be mapped leaves net null; the listener stays
                    // attached and the timeout still runs.
                    try {
                        net = dataSnapshot.getValue(AnalyticsNetworkInfo.class);
                    } catch (DatabaseException e) {
                        Logger.w(LOG_TAG, "takeOutData failed: " + folder + "/" + userId, e);
                    }

                    if (net != null) {
                        // Claim the callback, detach the listener and cancel the timeout before
                        // delivering, so nothing else fires for this request.
                        TakeOutCallback callback = callbackRef.getAndSet(null);

                        node.removeEventListener(this);

                        mHandler.removeCallbacks(timeoutRunnable);

                        if (callback != null) {
                            callback.onDataReceived(net);
                        }
                    }

                } else {
                    Logger.d(LOG_TAG, "takeOutData: " + folder + "/" + userId + " is empty");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.w(LOG_TAG, "takeOutData onCancelled: " + databaseError);

                // Cancellation closes the request the same way as success but delivers null.
                TakeOutCallback callback = callbackRef.getAndSet(null);

                node.removeEventListener(this);

                mHandler.removeCallbacks(timeoutRunnable);

                if (callback != null) {
                    callback.onDataReceived(null);
                }
            }
        });

        // Posted after the listener is attached. If the listener finished before this line, the
        // runnable still runs later, finds the reference empty, and only logs a timeout.
        mHandler.postDelayed(timeoutRunnable, 10000);
    }

    @Override
    public void cleanData(String folder, String userId) {
        DatabaseReference node = getNode(folder, userId);

        // Deletes the node; as with storeData, errors are only logged.
        node.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    Logger.d(LOG_TAG, "cleanData onComplete succeeded");
                } else {
                    Logger.w(LOG_TAG, "cleanData onComplete failed: " + databaseError);
                }
            }
        });
    }
}
