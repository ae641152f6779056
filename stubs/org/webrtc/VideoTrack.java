package org.webrtc;

/**
 * Stands in for WebRTC's VideoTrack.
 */
public class VideoTrack extends MediaStreamTrack {
    public VideoTrack(String id) {
        super(id, "video");
    }
}
