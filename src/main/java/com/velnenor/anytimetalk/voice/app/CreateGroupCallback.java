package com.velnenor.anytimetalk.voice.app;

/**
 * Reports the outcome of a group creation attempt.
 */
public interface CreateGroupCallback {
  enum ResultType {
    /** When creating a group succeeded. */
    SUCCEEDED,
    /** When creating a group failed because of already exists. */
    ALREADY_EXISTS,
    /** When creating a group failed because over limitation. */
    GROUP_OVER_LIMIT,
    /** When creating a group failed because of invalid format. */
    INVALID_GROUP_ID,
    /** When creating a group failed because network is not available. */
    NETWORK_UNAVAILABLE,
    /** When creating a group failed because of unknown error. */
    UNKNOWN_ERROR
  }

  /**
   * Called when create a group is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   * @param groupId the created group id.
   */
  void onResult(ResultType resultType, String groupId);
}
