package com.velnenor.anytimetalk.voice.app;

/**
 * Reports why recording stopped with an error; the two limit values mark a size or duration cap
 * being hit.
 */
public interface SoundRecordErrorCallback {
  enum ErrorType {
    /** When the recording duration reaches the maximum value. */
    MAX_DURATION,
    /** When the recording file size reaches the maximum value. */
    MAX_FILE_SIZE,
    /** When recording failed because of unknown error. */
    UNKNOWN
  }
  /**
   * Called when error happens during recording.
   *
   * @param errorType the result code defined by {@link ErrorType}.
   */
  void onError(ErrorType errorType);

}
