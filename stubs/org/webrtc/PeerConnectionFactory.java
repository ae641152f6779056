package org.webrtc;

import android.content.Context;

/**
 * Stands in for WebRTC's PeerConnectionFactory: makes the engine-less {@link PeerConnection}s,
 * streams and tracks of this stand-in.
 */
public class PeerConnectionFactory {

    /** Factory options. */
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    private boolean mDisposed;

    public PeerConnectionFactory(Options options) {
    }

    /** Prepares the library for the app; always succeeds here. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
            boolean initializeVideo, boolean videoHwAcceleration) {
        return true;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        return mDisposed ? null : new PeerConnection(rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioTrack createAudioTrack(String id, Object source) {
        return new AudioTrack(id);
    }

    /** Source of the microphone audio; there is no capture engine, so it carries no data. */
    public Object createAudioSource(MediaConstraints constraints) {
        return new Object();
    }

    /** Sets the contexts for hardware video coding; there is no video engine here. */
    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    public void dispose() {
        mDisposed = true;
    }
}
