package com.velnenor.anytimetalk.voice.app;

/**
 * Reports whether an account is already signed in, or that the lookup failed.
 */
public interface SignInStateCallback {
  enum ResultType {
    /** When user is already signed in. */
    ALREADY_SIGNED,
    /** When user is not signed in. */
    NOT_SIGNED,
    /** When getting the account failed. */
    FAILED
  }

  /**
   * Called when getting the user account is done.
   *
   * @param resultType the result code defined by {@link ResultType}.
   */
  void onResult(ResultType resultType);
}
