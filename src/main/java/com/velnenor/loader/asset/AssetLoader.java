/*
 * Loader that reads a file packaged with an Android app through the context's AssetManager, parses
 * it, and wraps either the value or the failure in a LoadResult.
 */
package com.velnenor.loader.asset;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.loader.LoadResult;
import com.velnenor.loader.Loader2;
import com.velnenor.loader.StreamParser;

import java.io.InputStream;

public class AssetLoader<T> implements Loader2<T> {
    private final String assetPath;
    private final Context mContext;

    public AssetLoader(Context context, String assetPath){
        this.mContext = context;
        this.assetPath = assetPath;
    }

    @Override
    public LoadResult<T> load(StreamParser<T> parser) {
        LoadResult<T> result = new LoadResult<>();

        AssetManager assetManager = mContext.getAssets();
        // Opening the asset inside try-with-resources closes the stream on every path, and the
        // catch sends a missing asset, a parse error or any runtime exception from the parser to
        // setException instead of letting it propagate.
        try(InputStream is = assetManager.open(assetPath)) {
            T parsed = parser.load(is);
            result.setValue(parsed);
        } catch (Exception e) {
            result.setException(e);
        }
        return result;
    }
}
