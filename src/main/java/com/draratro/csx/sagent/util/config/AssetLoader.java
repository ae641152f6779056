package com.draratro.csx.sagent.util.config;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.BaseContext;
import com.draratro.csx.sagent.common.util.AppContextWrapper;

import java.io.IOException;
import java.io.InputStream;

public final class AssetLoader {

    /**
     * Read table[String,String] from asset(file).
     * 
     * @param baseContext is unwrapped to a {@link Context} to open the asset
     * @param assetName asset file name
     * @param parser parse input-stream
     * @param map output table
     * @return if success then true
     */
    public static boolean load(BaseContext baseContext, String assetName, ConfigParser parser, PropertyMap map) {
        // The asset is read through the plain Android Context, not the wrapper.
        Context context = AppContextWrapper.unwrap(baseContext);
        try {
            InputStream stream = context.getResources().getAssets().open(assetName);
            // A parse failure is returned as false, not thrown.
            boolean result = parser.parse(stream, map);
            // If parse throws at runtime, close is skipped and the stream stays open.
            stream.close();
            return result;
        } catch (IOException e) {
            // A missing asset or read error gives false, the same result as a parse failure.
            return false;
        }
    }
}
