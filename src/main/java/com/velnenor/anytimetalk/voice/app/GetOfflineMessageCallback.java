package com.velnenor.anytimetalk.voice.app;

/**
 * Reports the outcome of fetching a user's offline message.
 */
public interface GetOfflineMessageCallback {
  enum ResultType {
    /** When getting offline message succeeded. */
    SUCCEEDED,
    /** When getting offline message failed because network is not available. */
    NETWORK_UNAVAILABLE,
    /** When getting offline message failed because of unknown error. */
    UNKNOWN_ERROR
  }

  /**
   * Called when get user offline message is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   * @param messageId the offline message id.
   */
  void onResult(ResultType resultType, String messageId);
}
