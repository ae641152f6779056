package org.webrtc.voiceengine;

import android.media.AudioTrack;

import java.nio.ByteBuffer;

/**
 * Stands in for WebRTC's Java audio output (voiceengine.WebRtcAudioTrack): the playback listener
 * hook and speaker mute. There is no native engine, so nothing is played.
 */
public class WebRtcAudioTrack {

    /** Listener of played audio. */
    public interface WebRtcAudioTrackListener {
        void onTrackStart(WebRtcAudioTrack track, AudioTrack audioTrack);

        void onTrackStop(WebRtcAudioTrack track);

        void onTrackWrite(WebRtcAudioTrack track, ByteBuffer byteBuffer, int length);
    }

    private static volatile WebRtcAudioTrackListener sListener;
    private static volatile boolean sSpeakerMute;

    public static void setWebRtcAudioTrackListener(WebRtcAudioTrackListener listener) {
        sListener = listener;
    }

    public static void setSpeakerMute(boolean mute) {
        sSpeakerMute = mute;
    }
}
