/*
 * Holds the settings SoundPlayer applies when a play starts: fade direction, looping and volume,
 * which default to no fade, no loop and full volume.
 */
package com.velnenor.anytimetalk.voice.media.player;

/**
 * The option data for playing sound on {@link SoundPlayer}
 */
public class PlayOption {

    public enum FadeType {
        NONE,
        FADE_IN,
        FADE_OUT
    }

    public FadeType fadeType;

    public boolean loop;

    /**
     * SoundPlayer.start() applies this only when fadeType is NONE; each fade sets its own start
     * and end levels.
     */
    public float volume;

    public PlayOption() {
        this.fadeType = FadeType.NONE;
        this.loop = false;
        this.volume = 1.0f;
    }

    public PlayOption(PlayOption other) {
        this.fadeType = other.fadeType;
        this.loop = other.loop;
        this.volume = other.volume;
    }
}
