package org.webrtc.voiceengine;

import android.media.AudioRecord;

import java.nio.ByteBuffer;

/**
 * Stands in for WebRTC's Java audio input (voiceengine.WebRtcAudioRecord): the hooks the app sets
 * (a record implementation, a read listener, an error callback, microphone mute) and the calls a
 * recorder makes back into the engine. There is no native engine: recorded data is counted and
 * dropped.
 */
public class WebRtcAudioRecord {

    /** A replacement for the built-in recording path. */
    public interface WebRtcAudioRecordImpl {
        boolean enableBuiltInAEC(boolean enable);

        boolean enableBuiltInNS(boolean enable);

        void init(WebRtcAudioRecord webRtcAudioRecord);

        int initRecording(int sampleRate, int channels);

        boolean startRecording();

        boolean stopRecording();
    }

    /** Listener of recorded audio. */
    public interface WebRtcAudioRecordListener {
        void onRecordStart(WebRtcAudioRecord record, AudioRecord audioRecord);

        void onRecordRead(WebRtcAudioRecord record, ByteBuffer byteBuffer, int length);

        void onRecordStop(WebRtcAudioRecord record);
    }

    /** Errors of audio input. */
    public interface WebRtcAudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    private static volatile WebRtcAudioRecordImpl sImpl;
    private static volatile WebRtcAudioRecordListener sListener;
    private static volatile WebRtcAudioRecordErrorCallback sErrorCallback;
    private static volatile boolean sMicrophoneMute;

    private ByteBuffer mDirectBuffer;
    private long mRecordedBytes;

    public static void setWebRtcAudioRecordImpl(WebRtcAudioRecordImpl impl) {
        sImpl = impl;
    }

    public static void setWebRtcAudioRecordListener(WebRtcAudioRecordListener listener) {
        sListener = listener;
    }

    public static WebRtcAudioRecordListener getWebRtcAudioRecordListener() {
        return sListener;
    }

    public static void setErrorCallback(WebRtcAudioRecordErrorCallback callback) {
        sErrorCallback = callback;
    }

    public static WebRtcAudioRecordErrorCallback getErrorCallback() {
        return sErrorCallback;
    }

    public static void setMicrophoneMute(boolean mute) {
        sMicrophoneMute = mute;
    }

    public static boolean isMicrophoneMute() {
        return sMicrophoneMute;
    }

    /** The engine keeps the buffer recorders fill. */
    public synchronized void cacheDirectBufferAddress(ByteBuffer buffer) {
        mDirectBuffer = buffer;
    }

    /** A recorder reports bytes written to the cached buffer. */
    public synchronized void dataIsRecorded(int bytes) {
        mRecordedBytes += bytes;
    }
}
