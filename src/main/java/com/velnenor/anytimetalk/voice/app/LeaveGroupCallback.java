package com.velnenor.anytimetalk.voice.app;

/**
 * Reports the outcome of leaving a group.
 */
public interface LeaveGroupCallback {
  enum ResultType {
    /** When leaving a group succeeded.*/
    SUCCEEDED,
    /** When leaving a group failed because of invalid format.*/
    INVALID_GROUP_ID,
    /** When leaving a group failed because of network unavailable.*/
    NETWORK_UNAVAILABLE,
    /** When leaving a group failed because of unknown error*/
    UNKNOWN_ERROR
  }

  /**
   * Called when leave a group is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   * @param groupId the left group id.
   */
  void onResult(ResultType resultType, String groupId);
}
