/*
 * Handles callbacks for calls the local side did not initiate. Open, close and error work runs as
 * tasks on a single-thread executor, so the tasks run one at a time in submission order. Opening
 * reports talk started. Closing reports talk stopped, but only when it also removes the call from
 * the shared manager. release queues clearing of the listener behind earlier tasks, then releases
 * the executor.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import com.velnenor.anytimetalk.core.MediaCall;
import com.velnenor.anytimetalk.core.MediaConnectionListener;
import com.velnenor.anytimetalk.core.PeerConnectionSession;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import org.webrtc.MediaStream;
import org.webrtc.StatsReport;

public class MediaConnectionReceiver implements MediaConnectionListener {

    private static final String LOG_TAG = MediaConnectionReceiver.class.getSimpleName();

    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    private final SingleThreadScheduledExecutor mExecutor;
    private final MediaConnectionManager mManager;
    /**
     * Read only inside executor tasks and cleared by the release task, which runs on the same
     * thread after earlier tasks.
     */
    private ReceiverEventListener mEventListener;

    interface ReceiverEventListener {
        void onTalkStarted(String peerId);

        void onTalkStopped(String peerId);
    }

    /* package */ MediaConnectionReceiver(MediaConnectionManager manager, ReceiverEventListener listener) {
        mManager = manager;
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = listener;
    }

    /* package */
    void init() {
        Log.d(LOG_TAG, "init");
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d(LOG_TAG, "onAddStream");
    }

    @Override
    public void onClosed(final MediaCall mediaCall) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + mediaCall.getPeerId());

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task");
                // Only a successful removal leads to notification. If two onClosed events arrive
                // for one call, the first removes it and reports talk stopped; the second finds
                // nothing to remove and only logs.
                mediaCall.close();
                if (mManager.removeMediaConnection(mediaCall)) {
                    if (mEventListener != null) {
                        mEventListener.onTalkStopped(mediaCall.getPeerId());
                    } else {
                        Log.w(LOG_TAG, "onClosed: mEventListener is null.");
                    }
                } else {
                    Log.d(LOG_TAG, "onClosed: already notify close about this connection.");
                }
            }
        });
    }

    @Override
    public void onDisconnected(MediaCall mediaCall) {
        // A disconnect changes no state and sends no notification here.
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + mediaCall.getPeerId());
    }

    @Override
    public void onError(final PeerConnectionSession basePeerConnection, final ServiceError peerError) {
        Log.d(LOG_TAG, "onError: remotePeerId=" + basePeerConnection.getPeerId() + ", peerError=" + peerError.errorCode + ":" + peerError.errorMessage);

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task");
                // The session is only closed here; no talk event is sent from this task.
                basePeerConnection.close();
            }
        });
    }

    @Override
    public void onOpened(final MediaCall mediaCall) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + mediaCall.getPeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onOpened task");
                // Talk started is reported for every open, without checking the manager's list.
                if (mEventListener != null) {
                    mEventListener.onTalkStarted(mediaCall.getPeerId());
                } else {
                    Log.w(LOG_TAG, "onOpened: mEventListener is null.");
                }
            }
        });
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        Log.d(LOG_TAG, "onRemoveStream");
    }

    @Override
    public void onStatsReady(PeerConnectionSession basePeerConnection, StatsReport[] statsReports) {
        Log.d(LOG_TAG, "onStatsReady: remotePeerId=" + basePeerConnection.getPeerId());
    }


    /* package */
    void release() {
        Log.d(LOG_TAG, "release");

        // reset currently only logs, so the executor tasks below carry all the teardown work.
        reset();
        // Queued after tasks already submitted, so those tasks can still notify before the
        // listener is cleared.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task");
                mEventListener = null;
            }
        });
        mExecutor.release(false);
    }

    /* package */
    void reset() {
        Log.d(LOG_TAG, "reset");
    }
}
