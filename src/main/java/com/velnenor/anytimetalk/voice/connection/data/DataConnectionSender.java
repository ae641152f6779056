package com.velnenor.anytimetalk.voice.connection.data;

import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.core.PeerConnectionSession;
import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.DataConnectionListener;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.StatsReport;

/**
 * Data sender
 *
 */
class DataConnectionSender implements DataConnectionListener {
    private static final String LOG_TAG = DataConnectionSender.class.getSimpleName();
    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";
    /**
     * All work that touches mSendingList runs as tasks on this one executor thread, so the map
     * needs no locking as long as nothing reads or writes it from another thread.
     */
    private final SingleThreadScheduledExecutor mExecutor;
    private final DataConnectionManager mManager;
    /**
     * Maps a keyLabel to the peer IDs that accepted the send and have not yet closed their
     * channel; an empty list means every recipient has finished.
     */
    private final Map<String, List<String>> mSendingList = new HashMap<String, List<String>>();

    /* Event listener */
    interface SenderEventListener {

        /**
         * The arriving notice of the sent data
         *
         * @param keyLabel keyLabel of the attached data
         */
        void onSentDataArrived(String keyLabel);
    }

    private SenderEventListener mEventListener;

    /**
     * Constructor
     *
     * @param manager Data Channel manager
     * @param listener event listener
     */
    DataConnectionSender(DataConnectionManager manager, SenderEventListener listener) {
        mManager = manager;
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = listener;
    }

    /**
     * The initialization of the data channel
     */
    void init() {
        Log.d(LOG_TAG, "init");
    }

    /**
     * The event when the data channel is closed
     *
     * @param dataChannel the data channel
     */
    @Override
    public void onClosed(DataConnection dataChannel) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + dataChannel.getPeerId());

        // Closing a channel is queued behind any pending sendData task, so a close for a send that
        // was just queued still finds its peer list.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task.");
                mManager.closeDataConnection(dataChannel);

                String label = dataChannel.getLabel();
                // The channel label carries the destination peer and format after the key part;
                // the key part alone is the key into mSendingList.
                String keyLabel = LabelParser.getKeyLabel(label);
                // A keyLabel that was null at send time is never recorded, so its channels always
                // end up here as unmanaged.
                List<String> peerIdList = mSendingList.get(keyLabel);
                if (peerIdList == null) {
                    Log.w(LOG_TAG, "onClosed: " + keyLabel + " is not managed as keyLabel.");
                    return;
                }

                // Remove the peer ID from the list
                // Call back to the user with Label attached when no peer id is left
                if (peerIdList.remove(dataChannel.getPeerId())) {
                    if (peerIdList.isEmpty()) {
                        if (mEventListener != null) {
                            // The keyLabel used at send time is passed on, so the listener can
                            // match it to the send.
                            mEventListener.onSentDataArrived(keyLabel);
                        } else {
                            Log.w(LOG_TAG, "onClosed: mEventListener is null.");
                        }
                    }
                } else {
                    Log.w(LOG_TAG, "onClosed: " + dataChannel.getPeerId() + " is not registered.");
                }
            }
        });
    }

    /**
     * The event of the data reception callback in the data channel
     *
     * @param dataChannel the data channel
     * @param data Data received
     */
    @Override
    public void onDataReceived(DataConnection dataChannel, Object data) {
        Log.d(LOG_TAG, "onDataReceived");
    }

    /**
     * The event when the data channels is disconnected
     *
     * @param dataChannel the data channel
     */
    @Override
    public void onDisconnected(DataConnection dataChannel) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + dataChannel.getPeerId());
    }

    /**
     * The event when the data channels has an error
     *
     * @param basePeerConnection the peer connection
     */
    @Override
    public void onError(final PeerConnectionSession basePeerConnection, ServiceError errorDescription) {
        Log.d(LOG_TAG, "onError: type=" + errorDescription.errorCode + ", msg=" + errorDescription.errorMessage);

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task.");
                // Only DataConnection sessions are closed here; other session types are only
                // logged.
                if (basePeerConnection instanceof DataConnection) {
                    mManager.closeDataConnection((DataConnection) basePeerConnection);
                }
            }
        });
    }

    /**
     * The event when the data channels is connected
     *
     * @param dataChannel the data channel
     */
    @Override
    public void onOpened(DataConnection dataChannel) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + dataChannel.getPeerId());
    }

    /**
     * The event when the stats info is ready
     *
     * @param basePeerConnection the peer connection
     * @param stats the stats info
     */
    @Override
    public void onStatsReady(PeerConnectionSession basePeerConnection, StatsReport[] stats) {
        Log.d(LOG_TAG, "onStatsReady");
    }

    /**
     * Release the sender
     */
    void release() {
        Log.d(LOG_TAG, "release");

        // The cleanup task is queued before the executor is released, so it runs after any tasks
        // already waiting.
        reset();

        // Erase the peer information
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task.");
                // Clearing the listener means a close that arrives after release gives no
                // onSentDataArrived callback.
                mEventListener = null;
                for (List<String> peerIdList : mSendingList.values()) {
                    peerIdList.clear();
                }
                mSendingList.clear();
            }
        });

        mExecutor.release(false);
    }

    /**
     * Reset sender
     */
    void reset() {
        Log.d(LOG_TAG, "reset");
    }

    /**
     * The data connection sending
     *
     * @param keyLabel data label without additional information
     * @param dataConnections Data Channel peer information
     * @param data attached data
     * @return sending start result true...start / false...error
     */
    boolean sendData(final String keyLabel, final List<DataConnection> dataConnections, final Object data) {
        Log.d(LOG_TAG, "sendData: keyLabel=" + keyLabel);

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute sendData task.");
                // Only peers whose sendData call returned true are added; a failed peer's channel
                // is closed at once and never counted.
                List<String> peerIdList = new ArrayList<String>();
                for (DataConnection dataConnection : dataConnections) {
                    // Data sending
                    if (dataConnection.sendData(data)) {
                        Log.d(LOG_TAG, "sendData: label=" + dataConnection.getLabel());
                        mManager.addDataConnection(dataConnection, DataConnectionSender.this);
                        // Entry the peer id to a list
                        peerIdList.add(dataConnection.getPeerId());
                    } else {
                        Log.w(LOG_TAG, "sendData: send failed.(" + dataConnection.getPeerId() + ")");
                        dataConnection.close();
                    }
                }
                // If keyLabel is not null, record to HashMap
                if (keyLabel != null) {
                    // A second send with the same keyLabel replaces the earlier peer list, so
                    // closes for the earlier send's peers are then logged as not registered.
                    mSendingList.put(keyLabel, peerIdList);
                }
            }
        });

        // Always true, because the sending runs later on the executor; a per-peer failure only
        // shows up in the log.
        return true;
    }
}
