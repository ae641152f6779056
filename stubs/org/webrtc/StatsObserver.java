package org.webrtc;

/**
 * Stands in for WebRTC's StatsObserver.
 */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
