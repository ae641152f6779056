/*
 * Turns a ResourceConfiguration into a URI string for one kind of location, returning null when
 * the file is not there or an argument is null. Asset and file results use the relative path under
 * rootDir, while raw resources are found by file name alone. ResourceManager calls these methods
 * in priority order, and ResourceStreamOpener and ResourceHashVerifier later parse the resulting
 * URIs by scheme.
 */
package com.velnenor.agent.asset.common.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Resolves uri for different type of resources.
 */
class ResourceUriResolver {

  private Context mContext;

  ResourceUriResolver(Context mContext) {
    this.mContext = mContext;
  }

  /**
   * Checks if asset contains an {@code assetName} in {@code dir}.
   *
   * @param dir       to look for file.
   * @param assetName file name.
   * @return {@code true} if exists, otherwise {@code false}.
   */
  private boolean assetExists(String dir, String assetName) {
    AssetManager assetManager = mContext.getAssets();
    try {
      // Listing the directory and checking the names tests for existence without opening the
      // asset; a listing error counts as absent.
      String[] assets = assetManager.list(dir);
      return Arrays.asList(assets).contains(assetName);
    } catch (IOException e) {
      return false;
    }
  }

  String resolveResourceUri(ResourceConfiguration resourceConfiguration) {
    if (resourceConfiguration == null) {
      return null;
    }
    Resources resources = mContext.getResources();
    String packageName = mContext.getPackageName();
    // Raw resource names carry no extension, so "commands_en.json" is looked up as raw resource
    // "commands_en".
    String resourceName = ResourceUtils.stripExtension(
            resourceConfiguration.getFileName());
    int resourceId = resources.getIdentifier(resourceName, "raw", packageName);
    Uri uri = Uri.parse("android.resource://" + packageName + "/" + resourceId);
    String resourceUri = null;
    // getIdentifier returns 0 when no such resource exists, so only a real id yields an
    // android.resource URI.
    if (resourceId != 0) {
      resourceUri = uri.toString();
    }
    return resourceUri;
  }

  String resolveAssetUri(String rootDir, ResourceConfiguration resourceConfiguration) {
    if (rootDir == null) {
      return null;
    }
    if (resourceConfiguration == null) {
      return null;
    }
    String path = rootDir + resourceConfiguration.getRelativePath();
    // The trailing slash and leading slashes are trimmed: rootDir "res" with RelativePath "/sub/"
    // gives "res/sub".
    path = path.replaceAll("/$", "").replaceAll("^/+", "");
    String fileName = resourceConfiguration.getFileName();
    if (assetExists(path, fileName)) {

      String uri = File.separator + path + File.separator + fileName;
      // With an empty path the string starts "//name", which this collapses to "/name"; the
      // example above gives "assets:/res/sub/commands_en.json".
      uri = uri.replaceAll("^//", "/");
      return "assets:" + uri;
    }
    return null;
  }

  String resolveInternalUri(String rootDir, ResourceConfiguration resourceConfiguration) {
    if (rootDir == null) {
      return null;
    }
    if (resourceConfiguration == null) {
      return null;
    }
    File filesDir = mContext.getFilesDir();
    String path = rootDir + resourceConfiguration.getRelativePath()
            + File.separator + resourceConfiguration.getFileName();
    File file = new File(filesDir, path);
    if (file.exists()) {
      // Returns a file: URI, which ResourceStreamOpener later opens through its path.
      return file.toURI().toString();
    }
    return null;
  }

  String resolveExternalUri(String rootDir, ResourceConfiguration resourceConfiguration) {
    if (rootDir == null) {
      return null;
    }
    if (resourceConfiguration == null) {
      return null;
    }
    // Files are looked up under the top-level external files directory plus rootDir and
    // RelativePath, not under a configuration subdirectory.
    File externalFilesDir = mContext.getExternalFilesDir(null);
    String path = rootDir + resourceConfiguration.getRelativePath()
            + File.separator + resourceConfiguration.getFileName();
    File file = new File(externalFilesDir, path);
    if (file.exists()) {
      return file.toURI().toString();
    }
    return null;
  }
}
