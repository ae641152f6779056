/*
 * Callback reporting a recording error as a category plus an integer detail.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

public interface SoundRecordListener {
    enum ErrorType { MEDIA_SERVER_DIED, MAX_DURATION, MAX_FILE_SIZE, UNKNOWN };

    void onError(int extra, ErrorType type);
}
