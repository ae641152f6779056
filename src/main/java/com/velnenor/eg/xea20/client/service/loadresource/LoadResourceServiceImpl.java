/*
 * Opens an InputStream for a ResourceLocation based on its URI. Asset URIs go to the AssetManager,
 * raw URIs to a raw resource id, and any other URI is read as a file path. Every failure,
 * including a null location or a null path, gives null rather than an exception. The caller owns
 * closing the returned stream.
 */
package com.velnenor.eg.xea20.client.service.loadresource;

import android.content.Context;
import android.content.res.Resources;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;
import com.velnenor.agent.asset.common.resource.ResourceUtils;
import com.velnenor.eg.xea20.pfservice.LoadResource.LoadResourceService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResourceServiceImpl implements LoadResourceService {

    private static final Class<?> CLASS_TAG = LoadResourceServiceImpl.class;
    
    private Context mContext;

    public LoadResourceServiceImpl(Context context) {
        mContext = context;
    }

    private InputStream getInputStreamFromAssets(String resourceUri) {
        String filePath = ResourceUtils.getPath(resourceUri);
        // AssetManager paths are relative to the assets root, so one leading slash is removed:
        // "/a/b.txt" becomes "a/b.txt".
        filePath = filePath.replaceAll("^/","");
        try {
            return mContext.getAssets().open(filePath);
        } catch (IOException e) {
        }

        return null;
    }

    private InputStream getInputStreamFromDirectory(String resourceUri) {
        String filePath = ResourceUtils.getPath(resourceUri);
        File file = new File(filePath);

        try {
            // A missing or unreadable file raises FileNotFoundException, which is an IOException,
            // and the method returns null.
            return new FileInputStream(file);
        } catch (IOException e) {
        }

        return null;
    }

    private InputStream getInputStreamFromResource(String resourceUri) {
        int resId = ResourceUtils.getRawResourceId(resourceUri);
        try {
            // An unknown id throws Resources.NotFoundException, which is turned into null.
            return mContext.getResources().openRawResource(resId);
        } catch (Resources.NotFoundException e) {
        }

        return null;
    }

    @Override
    public InputStream getInputStream(ResourceLocation resource) {
        InputStream is = null;
        String uri;

        if (resource == null) {
            return null;
        }

        uri = resource.getPath();
        if (uri == null) {
            return null;
        }

        // The order of the checks matters: only URIs that match neither the asset check nor the
        // raw check reach the file-system branch.
        if (ResourceUtils.isAssetUri(uri)) {
            is = getInputStreamFromAssets(uri);
        } else if (ResourceUtils.isRawUri(uri)) {
            is = getInputStreamFromResource(uri);
        } else {
            is = getInputStreamFromDirectory(uri);
        }

        return is;
    }
}
