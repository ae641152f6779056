/*
 * Recognition states reported through ActivityListener.
 */
package com.velnenor.device;

public enum RecognitionState {

    Started,
    Suspended,
    Stopped;
}
