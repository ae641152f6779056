package com.velnenor.hostapp.xea20.useraction;

/**
 * This class contains constants of keys used when storing user action or making
 * user action.
 */
public class UserActionConstants {

    /**
     * Wearing.
     */
    public static final int ACTION_WEARING = 16502;

    /**
     * Un-wearing.
     */
    public static final int ACTION_UN_WEARING = 16501;

    /**
     * Voice key short press.
     */
    public static final int ACTION_VOICE_KEY_SHORT_PRESS = 16496;

    /**
     * Voice key long press.
     */
    public static final int ACTION_VOICE_KEY_LONG_PRESS = 16497;

    /**
     * Voice key very long press.
     */
    public static final int ACTION_VOICE_KEY_VERY_LONG_PRESS = 16498;

    /**
     * Voice key very very long press.
     */
    public static final int ACTION_VOICE_KEY_VERY_VERY_LONG_PRESS = 16499;

    /**
     * Voice key double press.
     */
    public static final int ACTION_VOICE_KEY_DOUBLE_PRESS = 16500;
}
