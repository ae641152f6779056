package com.velnenor.agent.asset.common.data_install.simple_components.stream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AssetStreams {

    private static final String ANDROID_ASSET = "file:///android_asset/";

    /**
     * Opens bundled assets through the AssetManager and any other value as a plain file path;
     * IOException from either source is passed to the caller.
     */
    public static InputStream openStream(Context context, String uri) throws IOException {
        String path = stripAssetPrefix(uri);
        if (path != null) {
            return context.getResources().getAssets().open(path);
        } else {
            return new FileInputStream(uri);
        }
    }

    /**
     * Returns the path after the asset prefix, or null when uri is null or lacks the prefix; null
     * is the signal for "not an asset".
     */
    public static String stripAssetPrefix(String uri) {
        if (uri != null && uri.startsWith(ANDROID_ASSET)) {
            return uri.substring(ANDROID_ASSET.length());
        }
        return null;
    }

}
