package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Listener for head gestures; the detector decides what counts as valid before calling back.
 */
public interface GestureDetectionListener {

    /**
     * Callback called when user does a valid gesture.
     */
    void onGestureDetected();
}
