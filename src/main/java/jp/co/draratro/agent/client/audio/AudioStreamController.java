/*
 * Ties a silent, looping MediaPlayer and a VolumeKeyMonitor to one lifetime: the constructor
 * builds both, start and stop play or pause the player, and close releases the player and then
 * shuts down the monitor's receiver and thread. Apart from sharing that lifetime, the player and
 * the monitor do not interact in this class.
 */
package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.Closeable;

import jp.co.draratro.agent.client.AppResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a silent looping sound and monitors volume key broadcasts.
 */
public final class AudioStreamController implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(AudioStreamController.class.getSimpleName());

    private final MediaPlayer mMediaPlayer;

    private final VolumeKeyMonitor volumeKeyMonitor;

    /**
     * Constructor
     * @param context {@link android.content.Context}
     */
    public AudioStreamController(Context context) {
        mLogger.debug("ctor() enter");
        volumeKeyMonitor = new VolumeKeyMonitor(context);
        mMediaPlayer = MediaPlayer.create(context,  AppResource.SoundResource.sagent_deep_sleep_volume_keys_activate);
        mMediaPlayer.setLooping(true);
        // A volume of 0.0 on both channels keeps the stream inaudible while it is still playing.
        mMediaPlayer.setVolume(0.0f, 0.0f);
        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        // start, stop and close all lock on this, so a release can't fall between another thread's
        // isPlaying check and its start or pause; start and stop must not be called after close,
        // because the player has been released.
        synchronized (this) {
            mLogger.debug("close() sync");
            mMediaPlayer.release();
        }
        volumeKeyMonitor.close();
        mLogger.debug("close() leave");
    }

    /**
     * Stream start.
     */
    public void start() {
        mLogger.debug("start() enter");
        synchronized (this) {
            mLogger.debug("start() sync");
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            } else {
                mLogger.debug("start() already started then skip");
            }
        }
        mLogger.debug("start() leave");
    }

    /**
     * Stream stop.
     */
    public void stop() {
        mLogger.debug("stop() enter");
        synchronized (this) {
            mLogger.debug("stop() sync");
            if (mMediaPlayer.isPlaying()) {
                // pause is used instead of MediaPlayer.stop, so a later start resumes the same
                // prepared player without a new prepare.
                mMediaPlayer.pause();
            } else {
                mLogger.debug("stop() already stopped then skip");
            }
        }
        mLogger.debug("stop() leave");
    }


}
