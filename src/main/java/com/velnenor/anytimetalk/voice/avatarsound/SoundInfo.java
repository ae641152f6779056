package com.velnenor.anytimetalk.voice.avatarsound;

/**
 * Provide information on an audio file.
 * @hide
 */
public class SoundInfo {
    /**
     * Audio file 's duration.
     */
    public final int duration;

    /**
     * Constructor.
     *
     * @param duration time duration
     */
    SoundInfo(int duration) {
        // Stored exactly as given, with no range check, so zero or a negative value passes
        // through.
        this.duration = duration;
    }
}
