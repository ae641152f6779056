package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

import android.content.Context;

public final class DownloaderFactory {

    /**
     * Never assigned here, so resumable downloads are turned off only when available is false.
     */
    private static boolean resumeDisabled = false;

    public static AbstractDownloader create(final Context context, final String uri, final boolean available) {
        if (uri.startsWith("file://")) {
            return new FileDownloader(context, uri);
        }
        if (resumeDisabled || !available) {
            return new DefaultDownloader(context, uri);
        }
        return new NetworkAwareDownloader(context, uri);
    }

}
