package com.velnenor.anytimetalk.voice.app;

/**
 * Reports sign-in outcome; the failure values separate Google and Firebase authentication stages.
 */
public interface SignInCallback {
  enum ResultType {
    /** When sign in succeeded. */
    PASSED,
    /** When sign in failed because Google authentication failed. */
    GOOGLE_AUTH_FAILED,
    /** When sign in failed because Firebase authentication failed. */
    FIREBASE_AUTH_FAILED,
    /** When sign in failed because network is not available. */
    NETWORK_UNAVAILABLE,
    /** When the sign in authentication failed because of unknown error. */
    UNKNOWN_ERROR
  }

  /**
   * Called when the login or signup authentication is done.
   *
   * @param resultType the result code defined by {@link ResultType}
   * @param userName user name
   * @param email user email
   */
  void onResult(ResultType resultType, String userName, String email);
}
