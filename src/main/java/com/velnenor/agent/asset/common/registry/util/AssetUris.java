/*
 * Opens a stream for a path that is either an Android asset URI or a plain file system path.
 */
package com.velnenor.agent.asset.common.registry.util;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetUris {

    public static boolean isAssetUri(String path) {
        return path.startsWith("file:///android_asset/");
    }

    public static String stripAssetPrefix(String path) {
        // A path without the asset prefix throws IllegalArgumentException.
        Preconditions.checkArgument(isAssetUri(path));

        return path.substring("file:///android_asset/".length());
    }

    public static InputStream openStream(Context ctx, String path) throws IOException {
        if (isAssetUri(path)) {
            return ctx.getAssets().open(stripAssetPrefix(path));
        } else {
            return new FileInputStream(path);
        }
    }
}
