package jp.co.draratro.agent.client.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    /**
     * @return true on Android 5.0 (Lollipop) or later
     */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return true on Android 8.0 (Oreo) or later
     */
    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
