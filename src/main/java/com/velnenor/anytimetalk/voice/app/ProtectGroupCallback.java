package com.velnenor.anytimetalk.voice.app;

/**
 * Reports the outcome of protect and unprotect alike; success is split into two values so callers
 * know which action finished.
 */
public interface ProtectGroupCallback {
  enum ResultType {
    /** When protect a group succeeded. */
    PROTECT_SUCCEEDED,
    /** When unprotect a group succeeded. */
    UNPROTECT_SUCCEEDED,
    /** When protect/unprotect a group failed because of invalid format. */
    INVALID_GROUP_ID,
    /** When protect/unprotect a group failed because of network is unavailable. */
    NETWORK_UNAVAILABLE,
    /** When protect/unprotect a group failed because of unknown error. */
    UNKNOWN_ERROR
  }

  /**
   * Called when protect/unprotect a group is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   * @param groupId protected/unprotected group id.
   */
  void onResult(ResultType resultType, String groupId);
}
