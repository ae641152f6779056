package org.webrtc.voiceengine;

/**
 * Stands in for WebRTC's voiceengine.WebRtcAudioManager: audio path settings.
 */
public class WebRtcAudioManager {
    private static volatile boolean sBlacklistOpenSles;
    private static volatile boolean sStereoInput;

    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        sBlacklistOpenSles = enable;
    }

    public static boolean getStereoInput() {
        return sStereoInput;
    }
}
