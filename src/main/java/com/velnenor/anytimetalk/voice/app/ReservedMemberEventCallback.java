package com.velnenor.anytimetalk.voice.app;

/**
 * Reports the outcome of a reserve or cancel invite operation; only cancellation has a success
 * value.
 */
public interface ReservedMemberEventCallback {
  enum ResultType {
    /** When cancel an invite succeeded.*/
    CANCEL_INVITE_SUCCEEDED,
    /** When reserve/cancel failed because of invalid format.*/
    INVALID_FORMAT,
    /** When reserve/cancel failed because network is not available.*/
    NETWORK_UNAVAILABLE,
    /** When reserve/cancel failed because of unknown error.*/
    UNKNOWN_ERROR
  }

  /**
   * Called when reserve/cancel invite is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   */
  void onResult(ResultType resultType);
}
