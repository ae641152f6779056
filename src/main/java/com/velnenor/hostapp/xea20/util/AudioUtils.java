package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * A collection of utility methods, all static.
 */
public class AudioUtils {

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Checks if music is playing.
     *
     * @param context the application context
     * @return true if music is playing, otherwise false
     */
    public static boolean isMusicPlaying(Context context) {
        // Reflects music playback by any app on the device, not only this one.
        return getAudioManager(context).isMusicActive();
    }

    /**
     * Sends a media key event described by the key code to the system.
     *
     * @param context the application context
     * @param keyEventCode the key event code to send
     */
    public static void sendMediaKeyEvent(Context context, int keyEventCode) {
        AudioManager audioManager = getAudioManager(context);
        // A full key press is a down event followed by an up event with the same key code; the two
        // dispatches must stay in this order.
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode);
        KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyEventCode);
        audioManager.dispatchMediaKeyEvent(keyEventDown);
        audioManager.dispatchMediaKeyEvent(keyEventUp);
    }
}
