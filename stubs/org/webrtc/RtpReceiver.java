package org.webrtc;

/**
 * Stands in for WebRTC's RtpReceiver: the track it receives.
 */
public class RtpReceiver {
    private final MediaStreamTrack mTrack;

    public RtpReceiver(MediaStreamTrack track) {
        mTrack = track;
    }

    public MediaStreamTrack track() {
        return mTrack;
    }
}
