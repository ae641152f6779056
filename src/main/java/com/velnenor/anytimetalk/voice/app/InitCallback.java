package com.velnenor.anytimetalk.voice.app;

/**
 * Reports whether initialization succeeded.
 */
public interface InitCallback {
  enum ResultType {
    /** When initialization succeeded*/
    SUCCEEDED,
    /** When initialization failed*/
    FAILED
  }

/**
 * Called when initialization is done
 *
 * @param resultType the result code defined by {@link ResultType}
 */
void onResult(ResultType resultType);
}
