package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.AudioManager;

import java.io.Closeable;

import org.a.b_2;
import org.a.c_2;

/**
 * Audio Route Manager
 */
public final class AudioRouteManager implements Closeable {

    private final b_2 mLogger = c_2.eW(getClass().getSimpleName());

    private final AudioManager mAudioManager;

    /**
     * Constructor
     * @param context {@link android.content.Context}
     */
    public AudioRouteManager(Context context) {
        mLogger.l("<{}>ctor() enter", Thread.currentThread().getId());
        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        mLogger.l("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void close() {
        mLogger.l("<{}>close() enter", Thread.currentThread().getId());
        mLogger.l("<{}>close() leave", Thread.currentThread().getId());
    }

    /**
     * Reads the speakerphone state and only logs it against the requested value: "NOP" when they
     * differ, "skipped" when they already match. The speakerphone setting itself is left as is.
     */
    public void set(boolean on) {
        final boolean cur = mAudioManager.isSpeakerphoneOn();
        if (cur != on) {
            mLogger.g("<{}>set({}) get:{} set:NOP", Thread.currentThread().getId(), on, cur);
        } else {
            mLogger.g("<{}>set({}) get:{} skipped", Thread.currentThread().getId(), on, cur);
        }
    }
}
