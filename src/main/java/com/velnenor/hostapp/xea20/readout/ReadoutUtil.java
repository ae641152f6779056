/*
 * Static helpers for text-to-speech availability. Package lookups compare the installed version
 * code of two engine packages with minimum constants, and the string checks match an engine name
 * against those packages. isTtsAvailable probes the system default engine with a temporary
 * TextToSpeech and reports through a callback. gotoTtsSettings opens the system TTS settings
 * screen by intent action.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

public class ReadoutUtil {

    public static final String GOOGLE_TTS_PACKAGE_NAME = "com.google.android.tts";

    /**
     * Used with >=, so an installed version code equal to this value counts as installed.
     */
    public static final int GOOGLE_TTS_MIN_VERSION_CODE = 210310101;

    public static final String ACTION_GOTO_TTS_SETTINGS = "com.android.settings.TTS_SETTINGS";

    private static final Class<?> LOG_TAG = ReadoutUtil.class;

    public static final String LINGXI_TTS_PACKAGE_NAME = "com.iflytek.cmcc";

    public static final int LINGXI_TTS_MIN_VERSION_CODE = 4451;
    /**
     * Set by a failed probe's onInit and read right after the probe is constructed.
     */
    private static boolean sTtsInitError;

    public enum CheckResult {
        AVAILABLE,
        NOT_AVAILABLE,
    }

    public interface AvailableCheckCallback {
        void checked(CheckResult checkResult, String engine);
    }

    /**
     * Holds the probe instance while it is pending; each outcome path clears it.
     */
    private static TextToSpeech sTts;

    public static void gotoTtsSettings(Context context) {
        HostAppLog.d(LOG_TAG, "gotoTtsSettings");
        Intent intent = new Intent();
        intent.setAction(ACTION_GOTO_TTS_SETTINGS);
        // Implicit intent resolved only by its action string.
        context.startActivity(intent);
    }

    public static boolean isGoogleTtsEngine(String engine) {
        return GOOGLE_TTS_PACKAGE_NAME.equals(engine);
    }

    public static boolean isGoogleTtsInstalled(Context context) {
        boolean isInstalled = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo googleTtsPackageInfo = packageManager.getPackageInfo(GOOGLE_TTS_PACKAGE_NAME, PackageManager.GET_META_DATA);
            HostAppLog.d(LOG_TAG, "Google TTS version code:" + googleTtsPackageInfo.versionCode);
            // A version code one below the minimum gives false; a missing package raises
            // NameNotFoundException, which also leaves false.
            isInstalled = (googleTtsPackageInfo.versionCode >= GOOGLE_TTS_MIN_VERSION_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            HostAppLog.d(LOG_TAG, "Google TTS is not installed");
        }

        return isInstalled;
    }

    public static boolean isLingXiEngine(String engine) {
        return LINGXI_TTS_PACKAGE_NAME.equals(engine);
    }

    public static boolean isSupportedLingXiInstalled(Context context) {
        boolean isInstalled = false;
        // The package looked up here comes from a string resource, while isLingXiEngine compares
        // against LINGXI_TTS_PACKAGE_NAME.
        String packageName = context.getString(R.string.lingxi_package);
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo lingxiTtsPackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            HostAppLog.d(LOG_TAG, "LingXi version code:" + lingxiTtsPackageInfo.versionCode);
            HostAppLog.d(LOG_TAG, "LingXi version name:" + lingxiTtsPackageInfo.versionName);
            isInstalled = (lingxiTtsPackageInfo.versionCode >= LINGXI_TTS_MIN_VERSION_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            HostAppLog.d(LOG_TAG, "LingXi TTS is not installed");
        }
        return isInstalled;
    }

    /**
     * The class lock serializes only the setup, because onInit arrives later. A second call can
     * therefore replace sTts while an earlier probe is pending. The one-element array lets the
     * listener reach the instance being constructed, since a captured local must be effectively
     * final.
     */
    public static synchronized void isTtsAvailable(Context context, final AvailableCheckCallback callback) {
        sTtsInitError = false;
        final TextToSpeech[] tts = new TextToSpeech[1];
        tts[0] = sTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {
                    // The engine name is read before shutdown and handed to the callback.
                    String engine = tts[0].getDefaultEngine();
                    HostAppLog.d(LOG_TAG, "isTtsAvailable tts is available. engine:" + engine);
                    callback.checked(CheckResult.AVAILABLE, engine);
                    tts[0].shutdown();
                    // The identity check keeps an older probe from clearing a newer probe's sTts.
                    if (sTts == tts[0]) {
                        sTts = null;
                    }
                } else {
                    HostAppLog.d(LOG_TAG, "isTtsAvailable tts is not available");
                    sTtsInitError = true;
                    callback.checked(CheckResult.NOT_AVAILABLE, null);
                    sTts = null;
                }
            }
        });
        // onInit may already have reported an error during construction.
        if (sTtsInitError) {
            sTts = null;
        }
    }
}
