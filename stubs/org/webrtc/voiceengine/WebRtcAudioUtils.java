package org.webrtc.voiceengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Stands in for WebRTC's voiceengine.WebRtcAudioUtils: the default sample rate, permission and
 * thread helpers.
 */
public class WebRtcAudioUtils {
    private static final int DEFAULT_SAMPLE_RATE_HZ = 16000;
    private static int sDefaultSampleRateHz = DEFAULT_SAMPLE_RATE_HZ;
    private static boolean sOverridden;

    public static synchronized void setDefaultSampleRateHz(int sampleRateHz) {
        sOverridden = true;
        sDefaultSampleRateHz = sampleRateHz;
    }

    public static synchronized boolean isDefaultSampleRateOverridden() {
        return sOverridden;
    }

    public static synchronized int getDefaultSampleRateHz() {
        return sDefaultSampleRateHz;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }
}
