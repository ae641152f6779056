/*
 * Plays a raw sound resource through SoundPlayer only while ConnectionController reports
 * CONNECTED. Each play request registers the connection listener, which stops the sound on
 * DISCONNECTED; the caller then gets onStop. The listener is unregistered when SoundPlayer reports
 * an error or a completion. The delayed form checks the connection before posting to the main
 * looper, and the posted call checks it again.
 */
package com.velnenor.hostapp.xea20.sound;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

public class TtsPlayer {

    private final SoundPlayer mSoundPlayer;

    private final ConnectionController mConnectionController;

    /**
     * Delayed requests run on the main thread.
     */
    private Handler mTtsPlayerHandler = new Handler(Looper.getMainLooper());

    /**
     * Set on each startPlay; the SoundPlayer callbacks call it without a null check.
     */
    private TtsPlayer.CallBack mTtsCallback = null;

    private final SoundPlayer.CallBack mCallBack = new SoundPlayer.CallBack() {

        @Override
        public void onError(SoundPlayer player) {
            mConnectionController
                    .unregisterConnectionChangedListener(mConnectionStateChangeListener);
            mTtsCallback.onError(TtsPlayer.this);
        }

        @Override
        public void onPlayComplete(SoundPlayer player) {
            mConnectionController
                    .unregisterConnectionChangedListener(mConnectionStateChangeListener);
            mTtsCallback.onPlayComplete(TtsPlayer.this);
        }

        @Override
        public void onStop(SoundPlayer player) {
            mTtsCallback.onStop(TtsPlayer.this);
        }

    };

    /**
     * A disconnect stops playback; SoundPlayer then reports onStop, which is forwarded to the
     * caller.
     */
    private final ConnectionController.ConnectionStateChangeListener
            mConnectionStateChangeListener = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(
                ConnectionController.ConnectionState before,
                ConnectionController.ConnectionState after) {
            switch (after) {
                case DISCONNECTED:
                    mSoundPlayer.stop();
                    break;
                default:
                    break;
            }
        }
    };

    public TtsPlayer(Context context) {
        mConnectionController = (ConnectionController) Feature.get(
                "hostapp_feature_connection", context);
        mSoundPlayer = new SoundPlayer(context);
    }

    /**
     * start to TtsPlayer
     */
    public void startPlay(int resId, int streamType, CallBack callback) {
        // The callback is stored and the listener registered even when the state is not CONNECTED
        // or resId is 0; in those cases nothing plays and no callback is made.
        mTtsCallback = callback;
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        ConnectionController.ConnectionState connectionState =
                mConnectionController.getConnectionState();
        switch (connectionState) {
            case CONNECTED:
                if (resId == 0) {
                    return;
                }
                // Always plays once, without looping, through the single SoundPlayer, which first
                // frees any sound it was still playing.
                mSoundPlayer.startPlay(resId, streamType, false, mCallBack);
                break;
            default:
                break;
        }

    }

    /**
     * start to TtsPlayer with STREAM_MUSIC
     */
    public void startPlay(int resId, CallBack callback) {
        startPlay(resId, AudioManager.STREAM_MUSIC, callback);
    }

    /**
     * start to TtsPlayer with STREAM_MUSIC
     */
    public void startPlay(int resId, CallBack callback, int delay) {
        startPlay(resId, AudioManager.STREAM_MUSIC, callback, delay);
    }

    /**
     * start to TtsPlayer
     */
    public void startPlay(final int rawResourceId, final int streamType, final CallBack callback,
            int delay) {
        // A request made while not CONNECTED is dropped without a callback. If connected, the post
        // runs after delay ms, and the three-argument startPlay checks the state again, so a
        // disconnect during the wait also drops it: with delay 500 and the link lost at 200 ms,
        // nothing plays.
        ConnectionController.ConnectionState connectionState
                = mConnectionController.getConnectionState();
        switch (connectionState) {
            case CONNECTED:
                mTtsPlayerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlay(rawResourceId, streamType, callback);
                    }
                }, delay);
                break;
            default:
                break;
        }
    }

    /**
     * Callback methods
     */
    public interface CallBack {

        /**
         * Called when error occurred
         *
         * @param player TtsPlayer which occurred error.
         */
        void onError(TtsPlayer player);

        /**
         * Called when play was complete.
         *
         * @param player TtsPlayer which notifies play complete.
         */
        void onPlayComplete(TtsPlayer player);

        /**
         * Called when play was stopped.
         *
         * @param player TtsPlayer which notifies play stopped.
         */
        void onStop(TtsPlayer player);

    }

}
