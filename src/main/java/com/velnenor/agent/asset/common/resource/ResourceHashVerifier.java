/*
 * Checks whether the bytes behind a resource URI have a given MD5 hash. verifyHash picks the
 * reader by scheme: assets URIs go through AssetManager, and every other URI goes through
 * ContentResolver. Both paths feed the stream to matchesHash, which hashes it in chunks and
 * compares hex strings without regard to case. Any read failure or a missing MD5 implementation is
 * logged and reported as false, so false covers both a mismatch and an unreadable resource.
 */
package com.velnenor.agent.asset.common.resource;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verifies md5 hash for a specific Android uri.
 */
class ResourceHashVerifier {

  private final Logger mLogger = LoggerFactory.getLogger(ResourceHashVerifier.class);
  private Context mContext;

  ResourceHashVerifier(Context context) {
    ResourceUtils.checkNotNull(context);
    mContext = context;
  }

  /**
   * Reads the stream to its end in 1024-byte chunks, updating the digest only with the bytes
   * actually read, then returns the digest as uppercase hex.
   */
  private String computeDigest(InputStream inputStream, MessageDigest digest) throws IOException {
    byte[] buf = new byte[1024];
    int read;
    while ((read = inputStream.read(buf)) != -1) {
      digest.update(buf, 0, read);
    }
    return toHex(digest.digest());
  }

  private boolean matchesHash(InputStream inputStream, String hash) throws IOException {
    MessageDigest messageDigest;
    try {
      // A new MessageDigest is obtained on each call, so no hashing state carries over from one
      // verification to the next.
      messageDigest = MessageDigest.getInstance("MD5");
      String fileDigest = computeDigest(inputStream, messageDigest)
              .toLowerCase(Locale.US);
      // Both sides are lowercased with Locale.US, so a hash written in either case in the config
      // file matches the computed hex.
      return fileDigest.equals(hash.toLowerCase(Locale.US));
    } catch (NoSuchAlgorithmException e) {
      mLogger.warn("Failed checking hash. MD5 algorithm is not implemented on this system!");
      return false;
    }
  }

  private boolean verifyAssetHash(String uri, String hash) {
    AssetManager assets = mContext.getAssets();
    String path = ResourceUtils.getPath(uri);
    // Asset paths are relative to the assets root, so the leading slash of the URI path is
    // removed: "assets:/cfg/a.json" becomes "cfg/a.json".
    path = path.replaceAll("^/", "");
    try (InputStream inputStream = assets.open(path)) {
      return matchesHash(inputStream, hash);
    } catch (IOException e) {
      mLogger.warn("Failed checking hash. Could not read file of uri: " + uri);
    }
    return false;
  }

  private boolean verifyContentHash(String uri, String hash) {
    ContentResolver contentResolver = mContext.getContentResolver();
    // ContentResolver opens file:, content: and android.resource: URIs, which covers the file URIs
    // and raw resource URIs that ResourceUriResolver produces.
    try (InputStream inputStream = contentResolver.openInputStream(Uri.parse(uri))) {
      return matchesHash(inputStream, hash);
    } catch (IOException e) {
      mLogger.warn("Failed checking hash. Could not read file of uri: " + uri);
    }
    return false;
  }

  private String toHex(byte[] digestData) {
    StringBuilder checksum = new StringBuilder();
    for (byte aDigestData : digestData) {
      // Each byte becomes exactly two uppercase hex digits, so 0x0A gives "0A" rather than "A" and
      // a negative byte such as -1 gives "FF"; a 16-byte MD5 digest yields 32 characters.
      checksum.append(String.format("%02X", aDigestData));
    }
    return checksum.toString();
  }

  /**
   * check if URI hash value is valid.
   * @param uri target resource to check.
   * @param hash hash value of target resource (from json configs file)
   * @return true:hash is correct. otherwise false.
   */
  boolean verifyHash(String uri, String hash) {
    // A null uri or hash throws NullPointerException before anything is read.
    ResourceUtils.checkNotNull(uri);
    ResourceUtils.checkNotNull(hash);
    if (ResourceUtils.isAssetUri(uri)) {
      return verifyAssetHash(uri, hash);
    }
    return verifyContentHash(uri, hash);
  }

}
