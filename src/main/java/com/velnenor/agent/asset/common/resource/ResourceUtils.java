/*
 * Static helpers that null-check arguments and read resource URIs. The String overloads parse the
 * text with Uri and delegate to the Uri overloads. Those test the scheme, return the path, or
 * extract a raw resource id.
 */
package com.velnenor.agent.asset.common.resource;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Helpers for null checks and resource uris.
 */
public final class ResourceUtils {

  /**
   * Check if param is null or throw NullPointerException.
   * @param reference Object you want to check.
   */
  static void checkNotNull(Object reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
  }

  public static boolean isAssetUri(String uri) {
    checkNotNull(uri);
    return ResourceUtils.isAssetUri(Uri.parse(uri));
  }

  public static boolean isRawUri(String uri) {
    checkNotNull(uri);
    return ResourceUtils.isRawUri(Uri.parse(uri));
  }

  public static String getPath(String uri) {
    checkNotNull(uri);
    return ResourceUtils.getPath(Uri.parse(uri));
  }

  public static int getRawResourceId(String uri) {
    checkNotNull(uri);
    return ResourceUtils.getRawResourceId(Uri.parse(uri));
  }

  static String stripExtension(String filename) {
    checkNotNull(filename);
    // Cuts at the last dot: "a.b.json" gives "a.b", while ".json" keeps its name because a dot at
    // index 0 is not treated as an extension.
    int index = filename.lastIndexOf(".");
    if (index > 0) {
      return filename.substring(0, index);
    }
    return filename;
  }

  public static boolean isAssetUri(Uri uri) {
    checkNotNull(uri);
    return uri.getScheme().equals("assets");
  }

  public static boolean isRawUri(Uri uri) {
    checkNotNull(uri);
    return uri.getScheme().equals(ContentResolver.SCHEME_ANDROID_RESOURCE);
  }

  public static String getPath(Uri uri) {
    checkNotNull(uri);
    return uri.getPath();
  }

  public static int getRawResourceId(Uri uri) {
    checkNotNull(uri);
    int resourceId = 0;
    if (ResourceUtils.isRawUri(uri)) {
      try {
        // Slashes are removed before parsing, so path "/42" gives 42. A non-number, or a value of
        // zero or less, gives 0, which callers treat as no resource; URIs that are not raw URIs
        // also give 0.
        resourceId = Integer.parseInt(uri.getPath().replace("/", ""));
        if (resourceId <= 0) {
          resourceId = 0;
        }
      } catch (NumberFormatException e) {
        resourceId = 0;
      }
    }
    return resourceId;
  }

}
