package com.velnenor.anytimetalk.voice.app;

import android.net.Uri;

import java.util.Map;

/**
 * Reports URL results; a single URL, a map of group ID to URL, and errors each have their own
 * method.
 */
public interface UrlEventCallback {
  /**
   * One enum serves all URL operations, so every callback must pick the method that matches the
   * value it passes.
   */
  enum ResultType {
    /** When creating URL succeeded. */
    CREATE_URL_SUCCEEDED,
    /** When getting URL list succeeded. */
    GET_URL_SUCCEEDED,
    /** When cancel an invited URL succeeded. */
    CANCEL_INVITE_SUCCEEDED,
    /** When the URL is valid. */
    VALID_URL,
    /** When handle URL failed. */
    RESERVE_FAILED,
    /** When handle URL failed because of invalid format. */
    INVALID_FORMAT,
    /** Handle URL failed because of unsupported API version. */
    UNSUPPORTED_API_VERSION,
    /** When handle URL failed because of invalid group ID. */
    INVALID_GROUP_ID,
    /** When handle URL failed because network is unavailable. */
    NETWORK_UNAVAILABLE,
    /** When the user is invalid. */
    INVALID_GUEST_ID,
    /** When handle URL failed because it has already expired. */
    URL_EXPIRED,
    /** When handle URL failed because of unknown error. */
    UNKNOWN_ERROR
  }

  /**
   * Called when URL creation/delete is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   * @param url the created URL into a group.
   */
  void onSuccess(ResultType resultType, Uri url);

  /**
   * Called when URL creation/delete is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   * @param urlResult URL map contains the URL list.
   * In the map, the key is group ID and the value is the URL.
   */
  void onSuccess(ResultType resultType, Map<String, Uri> urlResult);

  /**
   * Called when handling a URL failed.
   *
   * @param resultType result code defined by {@link ResultType}.
   */
  void onError(ResultType resultType);
}
