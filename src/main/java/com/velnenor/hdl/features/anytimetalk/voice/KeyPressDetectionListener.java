package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Interface definition for listeners for key press handling.
 */
public interface KeyPressDetectionListener {

    /**
     * Callback called when a key press is detected.
     */
    void onKeyPressDetected();
}
