package com.velnenor.anytimetalk.core;

import android.content.Context;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;

/**
 * Owns the local media stream of the talk. The stream is made once through the Peer set with
 * {@link #setNavigator} and handed out again on later requests; {@link #terminate} disposes it.
 */
public final class LocalMediaManager {

    private static final String LOG_TAG = "am";

    private static Peer sPeer;

    private static MediaStream sLocalStream;

    private LocalMediaManager() {
    }

    /**
     * Sets the Peer whose factory makes the local stream.
     *
     * @param peer the peer
     */
    public static synchronized void setNavigator(Peer peer) {
        sPeer = peer;
    }

    /**
     * Returns the local stream, making it on the first call.
     *
     * @param options which media the stream carries
     * @return the stream, or null without a Peer or when the Peer cannot make one
     */
    public static synchronized MediaStream createStream(MediaOptions options) {
        if (sLocalStream != null) {
            return sLocalStream;
        }
        if (sPeer == null) {
            Logger.w(LOG_TAG, "createStream: no Peer set");
            return null;
        }
        sLocalStream = sPeer.createLocalStream(options);
        return sLocalStream;
    }

    /**
     * Makes a stream with the factory: an audio track when audio is enabled. Video is not
     * captured.
     */
    static MediaStream createStream(Context context, PeerConnectionFactory factory,
            CameraVideoCapturer.CameraEventsHandler cameraEventsHandler, MediaOptions options) {
        MediaStream stream = factory.createLocalMediaStream("ARDAMS");
        if (options.audioEnabled) {
            stream.addTrack(factory.createAudioTrack("ARDAMSa0",
                    factory.createAudioSource(new MediaConstraints())));
        }
        if (options.videoEnabled) {
            Logger.w(LOG_TAG, "createStream: video is not captured");
        }
        return stream;
    }

    /**
     * Disposes the local stream and forgets the Peer.
     */
    public static synchronized void terminate() {
        if (sLocalStream != null) {
            sLocalStream.dispose();
            sLocalStream = null;
        }
        sPeer = null;
    }
}
