/*
 * Turns lifecycle callbacks for this device's outgoing media calls into a repeating calling sound
 * and talk events for a SenderEventListener. Each callback logs on the caller's thread, then
 * queues its work on a single-thread executor, so the player id and listener field are handled
 * there. The sound plays once without looping. On completion, the player listener posts a delayed
 * main-looper message that queues another play, which repeats it until stopped, an error, or
 * release. On close, disconnect or error, the manager is asked whether any initiator connection
 * remains, which decides whether to stop the sound and which lost-target error to report. release
 * ends the instance.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnenor.anytimetalk.core.MediaCall;
import com.velnenor.anytimetalk.core.MediaConnectionListener;
import com.velnenor.anytimetalk.core.ServiceError;
import com.velnenor.anytimetalk.core.PeerConnectionSession;
import com.velnenor.anytimetalk.voice.R;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import java.io.IOException;
import java.util.List;

import org.webrtc.MediaStream;
import org.webrtc.StatsReport;

public class MediaConnectionSender implements MediaConnectionListener {

    private static final String LOG_TAG = MediaConnectionSender.class.getSimpleName();

    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    /**
     * Gap between the end of one play and the next. Each play has loop off, so this delay, not the
     * player, makes the sound repeat.
     */
    private static final long CALLING_SOUND_LOOP_INTERVAL_MSEC = 5_000;

    /**
     * The only message code the handler acts on. It also keys every removeMessages call, so
     * cancelling drops all pending loop restarts.
     */
    private static final int MSG_LOOP_CALLING_SOUND = 1;

    /**
     * Volume given to every play of the calling sound.
     */
    static final float ROOMING_SOUND_VOLUME = 1.0f;

    private final Context mContext;
    private final MediaConnectionManager mManager;
    private final SingleThreadScheduledExecutor mExecutor;
    private boolean mEnableTalkingSound = false;
    /**
     * -1 means no player has been obtained yet or it was released. Otherwise it holds the id from
     * SoundPlayerManager.play, which is reused by later plays and by stop.
     */
    private int mCallingSoundPlayerId = -1;
    /**
     * Does only timing on the main looper. startCallingSound itself is handed to the executor,
     * keeping player calls on the same thread as the other tasks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOOP_CALLING_SOUND:
                    Log.d(LOG_TAG, "handle calling sound message");
                    mExecutor.submitTask(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(LOG_TAG, "execute calling sound message task.");
                            startCallingSound();
                        }
                    });
                    break;

                default:
            }
        }
    };
    /**
     * Passed with every play. Completion arms the next loop, while error and stop cancel any
     * pending one.
     */
    private SoundPlayListener mCallingSoundPlayListener = new SoundPlayListener() {
        @Override
        public void onPrepared(int soundId) {

        }

        @Override
        public void onStarted(int soundId) {

        }

        @Override
        public void onCompletion(int soundId) {
            Log.d(LOG_TAG, "onCompletion");
            // Removing first keeps at most one loop message pending, even if completion is
            // reported more than once.
            mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_LOOP_CALLING_SOUND),
                    CALLING_SOUND_LOOP_INTERVAL_MSEC);
        }

        @Override
        public void onError(int soundId, int what, int extra) {
            Log.d(LOG_TAG, "onError");
            // No restart is scheduled after an error, so the sound stays silent until
            // startCallingSound runs again, for example from the next onOpened.
            mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
        }

        @Override
        public void onStopped(int soundId) {
            Log.d(LOG_TAG, "onStopped");
            mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
        }
    };
    private SenderEventListener mEventListener;

    /**
     * The executor is created here and shut down in release, so an instance is not reused after
     * release.
     */
    MediaConnectionSender(Context context, MediaConnectionManager manager, SenderEventListener listener) {
        mContext = context;
        mManager = manager;
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = listener;
    }

    void init() {
        Log.d(LOG_TAG, "init");
    }

    /**
     * The pending loop message is removed first so the handler cannot queue a new start. The
     * cleanup task, which nulls the listener and frees the player, is submitted before
     * mExecutor.release(false), placing it ahead of shutdown.
     */
    void release() {
        Log.d(LOG_TAG, "release");
        this.reset();
        mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task.");
                mEventListener = null;
                releaseCallingSoundPlayer();
            }
        });
        mExecutor.release(false);
    }

    void reset() {
        Log.d(LOG_TAG, "reset");

    }

    private void releaseCallingSoundPlayer() {
        Log.d(LOG_TAG, "releaseCallingSoundPlayer");
        if (mCallingSoundPlayerId != -1) {
            SoundPlayerManager.getInstance().release(mCallingSoundPlayerId);
            mCallingSoundPlayerId = -1;
        }
    }

    /**
     * Only chooses the resource for the next startCallingSound; a sound already playing is not
     * switched.
     */
    void setEnableTalkingSound(boolean enabled) {
        Log.d(LOG_TAG, "setEnableTalkingSound");
        mEnableTalkingSound = enabled;
    }

    /**
     * Runs on the executor. On the first call the id is -1, so a new player is created and its id
     * stored. Later calls reuse that id. If it is still playing, the method returns without
     * replaying, so a second onOpened during playback does not restart the sound. The asset
     * descriptor is closed on every path once play has it.
     */
    private void startCallingSound() {
        Log.d(LOG_TAG, "startCallingSound");
        PlayOption option = new PlayOption();
        option.loop = false;
        option.volume = ROOMING_SOUND_VOLUME;
        // A resource is played whether or not talking sound is enabled, so the completion-driven
        // cycle continues either way.
        int calling_sound_id = mEnableTalkingSound ? R.raw.talking : R.raw.talking_silence;
        AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(calling_sound_id);
        SoundPlayerManager manager = SoundPlayerManager.getInstance();
        if (mCallingSoundPlayerId == -1) {
            mCallingSoundPlayerId = manager.play(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(),
                    option, mCallingSoundPlayListener);
        } else {
            if (manager.isPlaying(mCallingSoundPlayerId)) {
                closeAssetFd(afd);
                return;
            }
            // Drops any queued loop message before replaying, so a stale one cannot trigger an
            // extra start right after.
            mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
            mCallingSoundPlayerId = manager.play(mCallingSoundPlayerId, afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength(), option, mCallingSoundPlayListener);
        }
        closeAssetFd(afd);
    }

    /**
     * Close failures are only logged, so startCallingSound does not throw on cleanup.
     */
    private static void closeAssetFd(AssetFileDescriptor afd) {
        try {
            afd.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, "closeAssetFd: " + e);
        }
    }

    /**
     * Queued rather than run directly. When called from inside another executor task, the stop
     * runs after that task finishes. The player id is kept, so a later startCallingSound takes the
     * reuse branch.
     */
    void stopCallingSound() {
        Log.d(LOG_TAG, "stopCallingSound");
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute stopCallingSound task.");
                if (mCallingSoundPlayerId != -1) {
                    mHandler.removeMessages(MSG_LOOP_CALLING_SOUND);
                    SoundPlayerManager.getInstance().stop(mCallingSoundPlayerId);
                }
            }
        });
    }

    @Override
    public void onOpened(final MediaCall mediaConnection) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + mediaConnection.getPeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onOpened task.");
                startCallingSound();
                mManager.addInitiatorAndOpenedPeerId(mediaConnection.getPeerId());
                if (mEventListener != null) {
                    mEventListener.onMyTalkStarted();
                } else {
                    Log.w(LOG_TAG, "onOpened: mEventListener is null.");
                }
            }
        });
    }

    @Override
    public void onClosed(final MediaCall mediaConnection) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + mediaConnection.getPeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task.");
                mediaConnection.close();
                if (mManager.removeMediaConnection(mediaConnection)) {
                    mManager.removeInitiatorAndOpenedPeerId(mediaConnection.getPeerId());
                    if (!mManager.initiatorConnectionExist()) {
                        stopCallingSound();
                        if (mEventListener != null) {
                            mEventListener.onTalkError(ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST, null);
                            mEventListener.onMyTalkStopped();
                        } else {
                            Log.w(LOG_TAG, "onClosed: mEventListener is null.");
                        }
                    }
                } else {
                    Log.d(LOG_TAG, "onClosed: already notify close about this connection.");
                }
            }
        });
    }

    @Override
    public void onDisconnected(final MediaCall mediaConnection) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + mediaConnection.getPeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onDisconnected task.");
                if (!mManager.initiatorConnectionExist()) {
                    stopCallingSound();
                }
            }
        });
    }

    @Override
    public void onError(final PeerConnectionSession basePeerConnection, ServiceError peerError) {
        Log.d(LOG_TAG, "onError: remotePeerId=" + basePeerConnection.getPeerId() + ", peerError=" + peerError.errorCode +
                ":" + peerError.errorMessage);
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task.");
                basePeerConnection.close();
                if (!mManager.initiatorConnectionExist()) {
                    stopCallingSound();
                }
                if (mEventListener != null) {
                    if (mManager.initiatorAndOpenedPeerIdExist(basePeerConnection.getPeerId())) {
                        ConnectionEventListener.TalkErrorType errorType;
                        String remotePeerId;
                        if (mManager.initiatorConnectionExist()) {
                            errorType = ConnectionEventListener.TalkErrorType.TARGET_USER_LOST;
                            remotePeerId = basePeerConnection.getPeerId();
                        } else {
                            errorType = ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST;
                            remotePeerId = null;
                        }
                        mEventListener.onTalkError(errorType, remotePeerId);
                    }
                } else {
                    Log.w(LOG_TAG, "onError: mEventListener is null.");
                }
            }
        });
    }

    @Override
    public void onAddStream(MediaStream stream) {
        Log.d(LOG_TAG, "onAddStream");
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        Log.d(LOG_TAG, "onRemoveStream");
    }

    @Override
    public void onStatsReady(PeerConnectionSession peerConnection, StatsReport[] statsReport) {
        Log.d(LOG_TAG, "onStatsReady: remotePeerId=" + peerConnection.getPeerId());
    }

    /**
     * If no initiator connection remains, one ALL_TARGET_USER_LOST is sent and the list is
     * ignored. Otherwise each listed call gets its own TARGET_USER_LOST, and an empty list sends
     * nothing. The calling sound is left untouched.
     */
    void notifyTalkError(final List<MediaCall> staleMediaConnections) {
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onTalkError task.");
                if (mEventListener != null) {
                    if (!mManager.initiatorConnectionExist()) {
                        mEventListener.onTalkError(ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST, null);
                    } else {
                        for (MediaCall mediaConnection : staleMediaConnections) {
                            mEventListener.onTalkError(ConnectionEventListener.TalkErrorType.TARGET_USER_LOST,
                                    mediaConnection.getPeerId());
                        }
                    }
                } else {
                    Log.w(LOG_TAG, "onTalkError: mEventListener is null.");
                }
            }
        });
    }

    /**
     * Called from executor tasks and only while the listener field is non-null, so nothing is
     * delivered after the release task clears it.
     */
    interface SenderEventListener {
        void onMyTalkStarted();

        void onMyTalkStopped();

        void onTalkError(ConnectionEventListener.TalkErrorType talkErrorType, String remotePeerId);
    }
}
