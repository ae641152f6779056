package com.velnenor.anytimetalk.voice.app;

/**
 * Reports sign-out outcome, separating Google and Firebase sign-out failures.
 */
public interface SignOutCallback {
  enum ResultType {
    /** When logging out succeeded. */
    SIGN_OUT_SUCCEEDED,
    /** When logging out failed because Google sign out failed */
    GOOGLE_SIGN_OUT_FAILED,
    /** When logging out failed because Firebase sign out failed */
    FIREBASE_SIGN_OUT_FAILED,
    /** When logging out failed because network is not available */
    NETWORK_UNAVAILABLE,
    /** When logging out failed because of unknown error */
    UNKNOWN_ERROR
  }

  /**
   * Called when signing out is done.
   *
   * @param resultType the result code defined by {@link ResultType}
   */
  void onResult(ResultType resultType);
}
