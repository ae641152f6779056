package com.velnenor.anytimetalk.voice.app;

/**
 * Reports the outcome of a group join; each failure value names a distinct cause.
 */
public interface JoinGroupCallback {
  enum ResultType {
    /** When joining a group succeeded.*/
    SUCCEEDED,
    /** When joining a group failed because the group is already protected.*/
    ALREADY_PROTECTED,
    /** When joining a group failed because the group count is over limitation.*/
    GROUP_OVER_LIMIT,
    /** When joining a group failed because the member count is over limitation.*/
    MEMBER_OVER_LIMIT,
    /** When joining a group failed because of preset info.*/
    PRESET_INFO_FAILED,
    /** When joining a group failed because of invalid format.*/
    INVALID_GROUP_ID,
    /** When joining a group failed because network is not available.*/
    NETWORK_UNAVAILABLE,
    /** When joining a group failed because of unknown error*/
    UNKNOWN_ERROR
  }

  /**
   * Called when join a group is done
   *
   * @param resultType the result code defined by {@link ResultType}
   * @param groupId the joined group id
   */
  void onResult(ResultType resultType, String groupId);
}
