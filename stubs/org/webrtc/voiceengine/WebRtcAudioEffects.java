package org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

/**
 * Stands in for WebRTC's voiceengine.WebRtcAudioEffects: switches the platform echo canceller and
 * noise suppressor on an audio session.
 */
public class WebRtcAudioEffects {
    private boolean mShouldEnableAec;
    private boolean mShouldEnableNs;
    private AcousticEchoCanceler mAec;
    private NoiseSuppressor mNs;

    public static WebRtcAudioEffects create() {
        return new WebRtcAudioEffects();
    }

    public boolean setAEC(boolean enable) {
        mShouldEnableAec = enable;
        return true;
    }

    public boolean setNS(boolean enable) {
        mShouldEnableNs = enable;
        return true;
    }

    public void enable(int audioSession) {
        if (mShouldEnableAec && AcousticEchoCanceler.isAvailable()) {
            mAec = AcousticEchoCanceler.create(audioSession);
            if (mAec != null) {
                mAec.setEnabled(true);
            }
        }
        if (mShouldEnableNs && NoiseSuppressor.isAvailable()) {
            mNs = NoiseSuppressor.create(audioSession);
            if (mNs != null) {
                mNs.setEnabled(true);
            }
        }
    }

    public void release() {
        if (mAec != null) {
            mAec.release();
            mAec = null;
        }
        if (mNs != null) {
            mNs.release();
            mNs = null;
        }
    }
}
