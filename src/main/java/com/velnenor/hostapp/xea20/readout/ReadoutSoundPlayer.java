/*
 * Plays one raw audio resource at a time through a MediaPlayer and reports completion, error or
 * stop to the CallBack given to startPlay. startPlay releases any existing player before playSound
 * builds, prepares and starts a new one, so at most one MediaPlayer is held. Access to
 * mMediaPlayer goes through mLock. Completion of the current player, errors, failed setup and stop
 * all release the player and null the field.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.IOException;

public class ReadoutSoundPlayer {
    private static final Class<ReadoutSoundPlayer> LOG_TAG = ReadoutSoundPlayer.class;

    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * Replaced on each startPlay with a nonzero id.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    private final Object mLock = new Object();

    /**
     * Holds the latest callback passed to startPlay, even when the id is 0.
     */
    private CallBack mCallback = null;

    public interface CallBack {
        void onPlayComplete(ReadoutSoundPlayer player);
        void onError(ReadoutSoundPlayer player);
        void onStop(ReadoutSoundPlayer player);
    }

    public ReadoutSoundPlayer(Context context) {
        mContext = context;
    }

    private void playSound(int id) {
        HostAppLog.d(LOG_TAG, "playSound()");
        synchronized (mLock) {

            // try-with-resources closes the descriptor when the block exits, whether or not setup
            // succeeds.
            try (AssetFileDescriptor fd = mContext.getResources().openRawResourceFd(id)) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mMediaPlayer.setAudioStreamType(mStreamType);
                mMediaPlayer.setLooping(false);
                // prepare() blocks while mLock is held, so other locked calls wait until decoding
                // setup finishes.
                mMediaPlayer.prepare();
                mMediaPlayer.seekTo(0);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        synchronized (mLock) {
                            HostAppLog.w(LOG_TAG, "playSound onCompletion current:" + mMediaPlayer.getAudioSessionId() + " arg:" + mp.getAudioSessionId());
                            // Releases only when the completing player matches the current one by
                            // audio session id, so a stale completion cannot release a newer
                            // player.
                            if (mMediaPlayer.getAudioSessionId() == mp.getAudioSessionId()) {
                                releasePlayer();

                            }
                        }
                        // The callback runs after the lock is released.
                        if (null != mCallback) {
                            mCallback.onPlayComplete(ReadoutSoundPlayer.this);
                        }
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        HostAppLog.w(LOG_TAG, "playSound onError what:" + what + " extra:" + extra);
                        synchronized (mLock) {
                            releasePlayer();
                        }
                        if (null != mCallback) {
                            mCallback.onError(ReadoutSoundPlayer.this);
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // invoke the completion listener for the same failure.
                        return true;
                    }
                });
                mMediaPlayer.start();

            } catch (IOException e) {
                HostAppLog.w(LOG_TAG, "playSound failed", e);
                if (null != mMediaPlayer) {
                    releasePlayer();
                }
                if (null != mCallback) {
                    mCallback.onError(this);
                }
            }
        }
    }

    private void releasePlayer() {
        HostAppLog.d(LOG_TAG, "releasePlayer");
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void startPlay(int id, int streamType, CallBack callBack) {
        synchronized (mLock) {
            mCallback = callBack;
            // An id of 0 plays nothing and leaves any current sound running; only the callback is
            // replaced.
            if (id != 0) {
                mStreamType = streamType;
                if (null != mMediaPlayer) {
                    releasePlayer();
                }
                playSound(id);
            }
        }
    }

    /**
     * Acts only while a sound is actually playing. Otherwise nothing is released and onStop is not
     * called.
     */
    public void stop() {
        synchronized (mLock) {
            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                releasePlayer();
                if (null != mCallback) {
                    mCallback.onStop(this);
                }
            }
        }
    }
}
