/*
 * Opens the content behind a ResourceLocation according to its URI scheme. Assets URIs go through
 * AssetManager, android.resource URIs go through Resources by numeric raw id, and anything else is
 * opened as a plain file path. openFileDescriptor supports only the first two kinds. The
 * isAssetUri, isRawUri and getPath helpers expose the same scheme checks and path extraction to
 * callers.
 */
package com.velnenor.agent.asset.common.resource;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Open Mechanisms for ResourceManager.
 */
public class ResourceStreamOpener {

  private final Context mContext;

  public ResourceStreamOpener(Context mContext) {
    ResourceUtils.checkNotNull(mContext);
    this.mContext = mContext;
  }

  private InputStream openAssetStream(Context context, String uri) throws IOException {
    String path = ResourceUtils.getPath(uri);
    // AssetManager expects paths relative to the assets root, so "assets:/cfg/a.json" becomes
    // "cfg/a.json".
    path = path.replaceAll("^/", "");
    return context.getAssets().open(path);
  }

  private InputStream openRawStream(Context context, String uri) throws IOException {
    // An id that cannot be parsed or is not positive comes back as 0, and Resources rejects 0 with
    // NotFoundException.
    int resId = ResourceUtils.getRawResourceId(uri);
    try {
      return context.getResources().openRawResource(resId);
    } catch (Resources.NotFoundException e) {
      // Wrapped so that callers deal only with the IOException that openStream declares.
      throw new IOException(e);
    }
  }

  private InputStream openFileStream(String uri) throws FileNotFoundException {
    // Only the path part is used, so "file:/data/x.json" opens "/data/x.json"; a missing file
    // throws FileNotFoundException.
    String path = ResourceUtils.getPath(uri);
    File file = new File(path);
    return new FileInputStream(file);
  }

  public boolean isAssetUri(ResourceLocation resourceLocation) {
    return ResourceUtils.isAssetUri(resourceLocation.getPath());
  }

  public boolean isRawUri(ResourceLocation resourceLocation) {
    return ResourceUtils.isRawUri(resourceLocation.getPath());
  }

  public String getPath(ResourceLocation resourceLocation) {
    return  ResourceUtils.getPath(resourceLocation.getPath());
  }

  /**
   * open a Stream in specific Resource.
   * @param resourceLocation target resource to open.
   * @return opened InputStream.
   * @throws IOException will occurs when opening stream is failed.
   */
  public InputStream openStream(ResourceLocation resourceLocation) throws IOException {
    ResourceUtils.checkNotNull(resourceLocation);
    String uri = resourceLocation.getPath();
    if (ResourceUtils.isAssetUri(uri)) {
      return openAssetStream(mContext, uri);
    } else if (ResourceUtils.isRawUri(uri)) {
      return openRawStream(mContext, uri);
    }
    // Any scheme other than assets and android.resource falls through to a file open, which
    // matches the file URIs ResourceUriResolver builds for internal and external files.
    return openFileStream(uri);
  }

  /**
   * open a AssetFileDescriptor in specific Resource.
   * @param resourceLocation target resource to open.
   * @return AssetFileDescriptor.
   * @throws IOException will occurs when opening FileDescriptor is failed.
   */
  public AssetFileDescriptor openFileDescriptor(ResourceLocation resourceLocation)
          throws IOException {
    String uri = resourceLocation.getPath();
    if (ResourceUtils.isAssetUri(uri)) {
      String path = ResourceUtils.getPath(uri);
      path = path.replaceAll("^/", "");
      return mContext.getAssets().openFd(path);
    } else if (ResourceUtils.isRawUri(uri)) {
      int resId = ResourceUtils.getRawResourceId(uri);
      Resources resources = mContext.getResources();
      try {
        return resources.openRawResourceFd(resId);
      } catch (Resources.NotFoundException e) {
        throw new IOException("Resource not found.", e);
      }
    } else {
      // File URIs reach this branch, so only assets and raw resources can be opened as
      // descriptors.
      throw new IllegalStateException("only support assets or resource/raw");
    }
  }

}
