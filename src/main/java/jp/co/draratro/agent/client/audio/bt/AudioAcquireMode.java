package jp.co.draratro.agent.client.audio.bt;

/**
 * Acquire audio mode.
 */
public enum AudioAcquireMode {
    /**
     * Acquire input audio.
     */
    IN,

    /**
     * Acquire output audio.
     */
    OUT_DEFAULT,

    /**
     * Acquire output audio for media output.
     */
    OUT_MUSIC,

    /**
     * Acquire output audio for media output with ducking.
     */
    OUT_MUSIC_DUCK
}
