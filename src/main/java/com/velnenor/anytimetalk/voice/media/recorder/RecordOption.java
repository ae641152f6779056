/*
 * Holds a maximum duration and a maximum file size in final fields, set once by the constructor
 * and not validated.
 */
package com.velnenor.anytimetalk.voice.media.recorder;

public class RecordOption {

    // Value for an option that is not set
    public static final int NOT_SET  = -1;

    public final int     maxDuration;
    public final long    maxFileSize;

    public RecordOption(int maxDuration, long maxFileSize) {
        this.maxDuration = maxDuration;
        this.maxFileSize = maxFileSize;
    }
}
