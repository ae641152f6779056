package jp.co.draratro.agent.client.audio;

import android.media.AudioManager;

/**
 * Maps AudioManager focus-change codes to states. Only the four codes below are covered.
 */
public enum AudioFocusState {
    /** a loss of audio focus of unknown duration */
    LOSS(AudioManager.AUDIOFOCUS_LOSS),
    /** a transient loss of audio focus */
    LOSS_TRANSIENT(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT),
    /** a transient loss of audio focus where the loser of the audio focus can lower its output volume if it wants to */
    LOSS_TRANSIENT_CAN_DUCK(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK),
    /** a gain of audio focus of unknown duration */
    GAIN(AudioManager.AUDIOFOCUS_GAIN);

    private final int code;

    AudioFocusState(int code) {
        this.code = code;
    }

    private int getCode() {
        return code;
    }

    /**
     * Returns a {@link jp.co.draratro.agent.client.audio.AudioFocusState}
     * @param code value to convert. must match the constant of AudioManager.FOCUS
     * @return {@link jp.co.draratro.agent.client.audio.AudioFocusState}, or null if no state matches
     */
    public static AudioFocusState fromCode(int code) {
        // Linear scan over the four states. Any other code, such as AUDIOFOCUS_GAIN_TRANSIENT,
        // yields null, so callers must handle null.
        for (AudioFocusState method : values()) {
            if (method.getCode() == code) {
                return method;
            }
        }
        return null;
    }
}
