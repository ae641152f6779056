/*
 * Availability query plus play, pause and skip controls for a playback bridge.
 */
package com.velnenor.eg.xea20.pfservice.radiko;

public interface RadikoBridgeService {
    boolean isAvailable();

    void play();

    void pause();

    void skipToNext();

    void skipToPrev();
}
