/*
 * Contract for announcing display events, each an int code with text, and for registering
 * listeners that take the same pair.
 */
package com.velnenor.eg.xea20.pfservice.sample;

public interface SampleDisplayService {
    interface DisplayEventListener {
        void onNewDisplayEvent(int displayEvent, String text);
    }

    void announceDisplayEvent(int displayEvent, String text);

    void registerDisplayEventListener(DisplayEventListener listener);

    void unregisterDisplayEventListener(DisplayEventListener listener);
}
