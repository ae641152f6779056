package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.Closeable;

import jp.co.draratro.agent.client.AppResource;

import org.a.b_2;
import org.a.c_2;

/**
 * Plays a silent looping sound and monitors volume key broadcasts.
 */
public final class AudioStreamController implements Closeable {

    private final b_2 mLogger = c_2.eW(AudioStreamController.class.getSimpleName());

    private final MediaPlayer mMediaPlayer;

    private final VolumeKeyMonitor volumeKeyMonitor;

    /**
     * Constructor
     * @param context {@link android.content.Context}
     */
    public AudioStreamController(Context context) {
        mLogger.eS("ctor() enter");
        volumeKeyMonitor = new VolumeKeyMonitor(context);
        // The looping player is muted with volume 0, so starting it produces no audible output.
        mMediaPlayer = MediaPlayer.create(context,  AppResource.SoundResource.sagent_deep_sleep_volume_keys_activate);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setVolume(0.0f, 0.0f);
        mLogger.eS("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.eS("close() enter");
        synchronized (this) {
            mLogger.eS("close() sync");
            // Released under the same lock as start and stop, so release never runs in the middle
            // of either.
            mMediaPlayer.release();
        }
        volumeKeyMonitor.close();
        mLogger.eS("close() leave");
    }

    /**
     * Stream start.
     */
    public void start() {
        mLogger.eS("start() enter");
        synchronized (this) {
            mLogger.eS("start() sync");
            // Starting only when idle avoids restarting a stream that is already playing.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            } else {
                mLogger.eS("start() already started then skip");
            }
        }
        mLogger.eS("start() leave");
    }

    /**
     * Stream stop.
     */
    public void stop() {
        mLogger.eS("stop() enter");
        synchronized (this) {
            mLogger.eS("stop() sync");
            if (mMediaPlayer.isPlaying()) {
                // Uses pause rather than stop, so start can resume the same player without
                // preparing it again.
                mMediaPlayer.pause();
            } else {
                mLogger.eS("stop() already stopped then skip");
            }
        }
        mLogger.eS("stop() leave");
    }


}
