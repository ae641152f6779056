/*
 * Plays one raw resource at a time with MediaPlayer under transient audio focus and reports
 * errors, completion and stops to an optional CallBack. startPlay frees any earlier player and
 * requests focus for the chosen stream, then playSound builds, prepares and starts a new player
 * synchronously. Player and focus are released on completion, error, I/O failure and permanent
 * focus loss. stop only halts playback and abandons focus, leaving the player for the next
 * startPlay to release. mLock guards mMediaPlayer and mCallback between callers and the
 * MediaPlayer and focus callbacks.
 */
package com.velnenor.hostapp.xea20.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.IOException;

/**
 * Controlling playback by using MediaPlayer
 */
public class SoundPlayer {

    private static final Class<SoundPlayer> LOG_TAG = SoundPlayer.class;

    private Context mContext;

    /**
     * Stream type of the latest startPlay, used for the focus request; the player itself gets the
     * streamType argument directly.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    private final Object mLock = new Object();

    private MediaPlayer mMediaPlayer;

    /**
     * Null means events are not reported; each use checks for null first.
     */
    private CallBack mCallback = null;

    /**
     * Construct SoundPlayer
     */
    public SoundPlayer(Context context) {
        this.mContext = context;
    }

    /**
     * The caller must hold mLock. Focus is abandoned even when no player exists, so this also ends
     * a focus request whose playback never started.
     */
    private void releasePlayerLocked() {
        HostAppLog.d(LOG_TAG, "releasePlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    private final AudioManager.OnAudioFocusChangeListener
            mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            synchronized (mLock) {
                HostAppLog.d(LOG_TAG, "onAudioFocusChange focusChange:" + focusChange);
                // Only a permanent loss ends playback, freeing the player and reporting onError;
                // transient losses and ducking leave it playing.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // nothing to do
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // nothing to do
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // nothing to do
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        releasePlayerLocked();
                        if (mCallback != null) {
                            mCallback.onError(SoundPlayer.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs with mLock held and focus already granted. prepare is synchronous, so the calling
     * thread waits until the resource is ready, and the descriptor is closed by try-with-resources
     * once start has been called.
     */
    private void playSound(int resId, int streamType, boolean isLooping) {
        HostAppLog.d(LOG_TAG, "playSound()");
        synchronized (mLock) {
            try (
                    AssetFileDescriptor fd = mContext.getResources().openRawResourceFd(resId)
            ) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                mMediaPlayer.setAudioStreamType(streamType);
                // With looping on, MediaPlayer does not report completion, so playback ends only
                // through stop, an error, focus loss or a new startPlay.
                mMediaPlayer.setLooping(isLooping);
                mMediaPlayer.prepare();
                mMediaPlayer.seekTo(0);
                mMediaPlayer.setOnCompletionListener(
                        new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                synchronized (mLock) {
                                    HostAppLog.w(LOG_TAG, "playSound onCompletion current:"
                                            + mMediaPlayer.getAudioSessionId()
                                            + " arg:" + mediaPlayer.getAudioSessionId());
                                    // Comparing audio session IDs keeps a completion from a
                                    // replaced player from releasing the current one;
                                    // onPlayComplete is still called either way, outside the lock.
                                    if (mMediaPlayer.getAudioSessionId() ==
                                            mediaPlayer.getAudioSessionId()) {
                                        releasePlayerLocked();
                                    }
                                }
                                if (mCallback != null) {
                                    mCallback.onPlayComplete(SoundPlayer.this);
                                }
                            }
                        }
                );
                mMediaPlayer.setOnErrorListener(
                        new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                HostAppLog.w(LOG_TAG, "playSound onError what:" + what +
                                        " extra:" + extra);
                                synchronized (mLock) {
                                    releasePlayerLocked();
                                }
                                if (mCallback != null) {
                                    mCallback.onError(SoundPlayer.this);
                                }
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not follow it with an onCompletion call.
                                return true;
                            }
                        }
                );
                mMediaPlayer.start();
            } catch (IOException ioe) {
                // Failures from setDataSource or prepare land here; releasing the partly built
                // player also abandons the focus, and onError is reported while the lock is still
                // held.
                HostAppLog.w(LOG_TAG, "playSound failed", ioe);
                if (mMediaPlayer != null) {
                    releasePlayerLocked();
                }
                if (mCallback != null) {
                    mCallback.onError(this);
                }
            }
        }
    }

    /**
     * start playing notifications without looping and callback
     */
    public boolean startPlay(int resId, int streamType) {
        synchronized (mLock) {
            // Plays once with no callback. mLock is reentrant, so the nested startPlay can take it
            // again; the nested call also sets mCallback to null.
            mCallback = null;
            return startPlay(resId, streamType, false, null);
        }
    }

    /**
     * start playing notifications
     */
    public boolean startPlay(int resId, int streamType, boolean isLooping, CallBack callback) {
        synchronized (mLock) {
            // The callback is replaced before the resId check; resId 0 returns false without
            // requesting focus or calling back.
            mCallback = callback;
            if (resId == 0) {
                return false;
            }

            mStreamType = streamType;

            if (mMediaPlayer != null) {
                // An earlier player is released first, so two sounds never play at once through
                // this object.
                releasePlayerLocked();
            }
            AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            int ret = am.requestAudioFocus(mOnAudioFocusChangeListener, mStreamType,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            HostAppLog.d(LOG_TAG, "startPlaySound requestAudioFocus ret:" + ret);
            // True means playback was attempted: an I/O failure inside playSound still returns
            // true after onError has been called.
            if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                playSound(resId, streamType, isLooping);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stop playing sound
     */
    public void stop() {
        synchronized (mLock) {
            // Does nothing unless playing, for example after completion. The player is stopped but
            // kept, and it is released only when the next startPlay runs; onStop is called while
            // the lock is held.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                am.abandonAudioFocus(mOnAudioFocusChangeListener);
                if (mCallback != null) {
                    mCallback.onStop(this);
                }
            }
        }
    }

    /**
     * Callback methods
     */
    public interface CallBack {

        /**
         * Called when error occurred
         *
         * @param player SoundPlayer which occurred error.
         */
        void onError(SoundPlayer player);

        /**
         * Called when play was complete.
         *
         * @param player SoundPlayer which notifies play complete.
         */
        void onPlayComplete(SoundPlayer player);

        /**
         * Called when play was stopped.
         *
         * @param player SoundPlayer which notifies play stopped.
         */
        void onStop(SoundPlayer player);

    }

}
