/*
 * Listens for data connection events from the connection layer and reacts to the close, receive
 * and error events by queueing tasks on its own executor, which update the shared
 * DataConnectionManager and notify the ReceiverEventListener. A received byte array is first
 * closed out of the manager, then forwarded with the connection's label, so each connection is
 * dropped after any message arrives. The other callbacks, init and reset only log. release queues
 * the clearing of the listener and then releases the executor.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.DataConnectionListener;
import com.velnenor.anytimetalk.core.PeerConnectionSession;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import org.webrtc.StatsReport;

/**
 * Receiver of the data connection.
 * @hide
 */
class DataConnectionReceiver implements DataConnectionListener {
    private static final String LOG_TAG = "DataConnectionReceiver";
    /**
     * Derived from LOG_TAG, so the executor is named "DataConnectionReceiver_executor".
     */
    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    /**
     * The listener of receiving.
     */
    interface ReceiverEventListener {
        /**
         * Called when the message is received.
         *
         * @param linkId id of continuation
         * @param data received data
         */
        void onDataReceived(String linkId, byte[]data);
    }

    /**
     * Same manager the controller shares with the sender; tasks here remove connections from it.
     */
    private final DataConnectionManager mManager;
    private final SingleThreadScheduledExecutor mExecutor;
    /**
     * Not final because release clears it from inside an executor task; every use checks it for
     * null.
     */
    private ReceiverEventListener mEventListener;


    /**
     * Constructor.
     *
     * @param manager Data connection manager.
     * @param listener Event listener
     */
    DataConnectionReceiver(final DataConnectionManager manager, final ReceiverEventListener listener) {
        mManager = manager;
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = listener;
    }

    /**
     * Initialize.
     */
    void init() {
        Log.d(LOG_TAG, "init");

        return;
    }

    @Override
    public void onOpened(final DataConnection dataConnection) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + dataConnection.getPeerId());
        return;
    }

    @Override
    public void onClosed(final DataConnection dataConnection) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + dataConnection.getPeerId());

        // An already removed connection is no longer in the list, so the removal finds nothing,
        // but close() is still called on it again.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task.");
                mManager.closeDataConnection(dataConnection);
            }
        });
        return;
    }

    @Override
    public void onDataReceived(final DataConnection dataConnection, final Object message) {
        Log.d(LOG_TAG, "onDataReceived");

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onDataReceived task.");
                // Done before any check, so the connection is dropped even when the message is not
                // a byte array or has no label.
                mManager.closeDataConnection(dataConnection);
                // Only byte arrays are forwarded; a message of any other type, such as a String,
                // is logged and discarded.
                if (!(message instanceof byte[])) {
                    Log.w(LOG_TAG, "onDataReceived: data format error.");
                    return;
                }
                // The label is passed on as the link id, from which the controller's listener
                // derives the data type.
                String uniqueLabel = dataConnection.getLabel();
                if (uniqueLabel == null) {
                    Log.w(LOG_TAG, "onDataReceived: uniqueLabel is null");
                    return;
                }
                // May already be null if the task queued by release ran first.
                if (mEventListener != null) {
                    mEventListener.onDataReceived(uniqueLabel, (byte[]) message);
                } else {
                    Log.w(LOG_TAG, "onDataReceived: mEventListener is null");
                }
            }
        });
    }

    @Override
    public void onError(final PeerConnectionSession basePeerConnection, final ServiceError error) {
        Log.d(LOG_TAG, "onError");

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task.");
                // Only DataConnection sessions are removed; any other PeerConnectionSession is
                // ignored.
                if (basePeerConnection instanceof DataConnection) {
                    mManager.closeDataConnection((DataConnection)basePeerConnection);
                }
            }
        });
    }

    @Override
    public void onStatsReady(final PeerConnectionSession basePeerConnection, final StatsReport[] reports) {
        Log.d(LOG_TAG, "onStatsReady");

        return;
    }

    @Override
    public void onDisconnected(final DataConnection conn) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + conn.getPeerId());

        // No cleanup here; connections are removed only by the close, receive and error tasks.
        return;
    }

    /**
     * Release.
     */
    void release() {
        Log.d(LOG_TAG, "release");

        // reset() only logs, so this adds no work.
        reset();
        // Queued rather than set directly, so tasks submitted earlier still run before the
        // listener is cleared.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task.");
                mEventListener = null;
            }
        });
        mExecutor.release(false);
    }

    /**
     * Reset.
     */
    void reset() {
        Log.d(LOG_TAG, "reset");

    }
}
