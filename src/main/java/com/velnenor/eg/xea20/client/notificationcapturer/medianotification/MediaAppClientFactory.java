package com.velnenor.eg.xea20.client.notificationcapturer.medianotification;

import android.content.Context;

/**
 * This factory is to provide a MediaAppClient according to the package name.
 */
public class MediaAppClientFactory {

    protected final Context mContext;

    /**
     * Create a MediaAppClientFactory.
     * @param context The context.
     */
    public MediaAppClientFactory(Context context) {
        mContext = context;
    }

    /**
     * Provide a MediaAppClient corresponding to the package name.
     * @param packageName of the media application.
     * @return a MediaAppClient as a handle for a media application.
     */
    public MediaAppClient createMediaAppClient(String packageName) {
        // Packages that need special handling get a subclass; every other package gets the default
        // MediaAppClient.
        if (RadikoAppClient.isRadikoPackage(packageName)) {
            return new RadikoAppClient(mContext, packageName);
        } else {
            return new MediaAppClient(mContext, packageName);
        }
    }
}
