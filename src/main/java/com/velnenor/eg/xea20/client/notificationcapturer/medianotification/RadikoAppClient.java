package com.velnenor.eg.xea20.client.notificationcapturer.medianotification;

import android.content.Context;

/**
 * This class handle the particular situation for "jp.radiko.Player" application, which exposes a
 * MediaSession even if it is in non playback state. reimply methods for radiko special process.
 */
public class RadikoAppClient extends MediaAppClient {

    private static final String RADIKO_PKG_NAME = "jp.radiko.Player";

    /**
     * Create a RadikoAppClient with context and package name.
     *
     * @param context The context of RadikoAppClient.
     * @param packageName The package name of Radiko.
     */
    public RadikoAppClient(Context context, String packageName) {
        super(context, packageName);
    }

    /**
     * Check if the given packageName is RADIKO_PKG_NAME.
     *
     * @param packageName the package name to check.
     * @return True if the given package name is Radiko; false otherwise.
     */
    public static final boolean isRadikoPackage(String packageName) {
        // The comparison is null-safe because it is called on the constant.
        return RADIKO_PKG_NAME.equals(packageName);
    }

    /**
     * Radiko keeps its session while stopped, so availability also requires a live controller; the
     * notification alone is not enough.
     */
    @Override
    public boolean isPlaybackAvailable() {
        // Radiko will keep MediaSession safe while changing it to the "STOP" status.
        // By adding this condition, we ensure MediaSession is available.
        return isNotificationVisible() && isMediaSessionAvailable();
    }
}
