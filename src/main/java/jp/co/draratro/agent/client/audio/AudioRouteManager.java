/*
 * Wraps the system AudioManager for speakerphone routing: set reads whether the speakerphone is on
 * and only logs how that compares with the requested value, leaving the route as it is, and close
 * only logs.
 */
package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.AudioManager;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audio Route Manager
 */
public final class AudioRouteManager implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final AudioManager mAudioManager;

    /**
     * Constructor
     * @param context {@link android.content.Context}
     */
    public AudioRouteManager(Context context) {
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void close() {
        mLogger.debug("<{}>close() enter", Thread.currentThread().getId());
        mLogger.debug("<{}>close() leave", Thread.currentThread().getId());
    }

    /**
     * Example: with the speakerphone off, set(true) logs "set:NOP" and set(false) logs "skipped";
     * neither branch calls an AudioManager setter.
     */
    public void set(boolean on) {
        final boolean cur = mAudioManager.isSpeakerphoneOn();
        if (cur != on) {
            mLogger.debug("<{}>set({}) get:{} set:NOP", Thread.currentThread().getId(), on, cur);
        } else {
            mLogger.debug("<{}>set({}) get:{} skipped", Thread.currentThread().getId(), on, cur);
        }
    }
}
