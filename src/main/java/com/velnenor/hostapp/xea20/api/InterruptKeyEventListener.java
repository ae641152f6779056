package com.velnenor.hostapp.xea20.api;

/**
 * An interface that is used to notify key events.
 */
public interface InterruptKeyEventListener {
    /**
     * Callback used to notify the key event.
     * @param interruptKeyEventType the key identifier
     */
    void onKeyEvent(int interruptKeyEventType);
}
