package jp.co.draratro.agent.client.audio;

import android.content.Context;
import android.media.AudioManager;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The object of this class controls the audio focus matters.
 */
public final class AudioFocusRequester implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final AudioManager mAudioManager;

    private final AudioFocusListener focusListener;

    // audio focus listener
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new FocusChangeHandler();

    /**
     * Names only the transient gain hints, for logging. Any other duration hint, such as
     * AUDIOFOCUS_GAIN, logs as null.
     */
    private static final Map<Integer, String> focusTypeNames = new HashMap<>();
    static {
        focusTypeNames.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, "GAIN_TRANSIENT");
        focusTypeNames.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, "GAIN_TRANSIENT_EXCLUSIVE");
        focusTypeNames.put(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,  "GAIN_TRANSIENT_MAY_DUCK");
    }

    /**
     * Constructor
     * @param context {@link android.content.Context}
     * @param focusListener {@link jp.co.draratro.agent.client.audio.AudioFocusRequester.AudioFocusListener}
     */
    public AudioFocusRequester(Context context, AudioFocusListener focusListener) {
        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));
        this.focusListener = focusListener;
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    /**
     * Abandons audio focus
     * @return the result of request that goes through.
     *          returns {@link android.media.AudioManager#AUDIOFOCUS_REQUEST_GRANTED}
     *                      or {@link android.media.AudioManager#AUDIOFOCUS_REQUEST_FAILED}.
     */
    public int abandonFocus() {
        // Abandoning uses the same listener instance that requestFocus passed, which is how
        // AudioManager matches this call to the earlier request.
        mLogger.debug("<{}>abandon() enter", Thread.currentThread().getId());
        // abandon audio focus
        int state = mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        mLogger.debug("<{}>abandon() leave {}", Thread.currentThread().getId(), state);
        return state;
    }

    /**
     * Request audio focus
     * @param streamType Stream type that wants audio focus.
     * @param durationHint Type of audio focus request that must match the constant of {@link android.media.AudioManager}.
     * @return the result of request that goes through.
     *          returns {@link android.media.AudioManager#AUDIOFOCUS_REQUEST_GRANTED}
     *                      or {@link android.media.AudioManager#AUDIOFOCUS_REQUEST_FAILED}.
     */
    public int requestFocus(int streamType, int durationHint)  {
        mLogger.debug("<{}>request(streamType:{} durationHint:{}) enter", Thread.currentThread().getId(), streamType, focusTypeNames.get(durationHint));
        // request audio focus
        int state = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                streamType, durationHint);
        mLogger.debug("<{}>request() leave {}", Thread.currentThread().getId(), state);
        return state;
    }

    @Override
    public void close() {
        // close only logs. Any focus still held stays until abandonFocus is called.
        mLogger.debug("<{}>close() enter", Thread.currentThread().getId());
        mLogger.debug("<{}>close() leave", Thread.currentThread().getId());
    }

    /**
     * Converts raw focus codes to AudioFocusState. Codes with no matching state, such as
     * AUDIOFOCUS_GAIN_TRANSIENT, reach the listener as null.
     */
    private final class FocusChangeHandler implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            mLogger.debug("<{}>{}#onAudioFocusChange({})",
                    Thread.currentThread().getId(), getClass().getSimpleName(),
                    AudioFocusState.fromCode(focusChange));
            // A null focusListener is allowed. Focus changes are then only logged.
            if (focusListener != null) {
                focusListener.onAudioFocusChange(AudioFocusState.fromCode(focusChange));
            }
        }
    }

    public interface AudioFocusListener{
        /**
         * This method is invoked every time the audio focus has been changed
         *
         * @param focusState new audio focus state
         */
        void onAudioFocusChange(AudioFocusState focusState);
    }
}
