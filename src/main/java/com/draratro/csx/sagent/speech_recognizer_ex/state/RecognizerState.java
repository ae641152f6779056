package com.draratro.csx.sagent.speech_recognizer_ex.state;

/**
 * State of the speech recognizer shared across the process: the start time of the recognition
 * session in progress, 0 while none runs.
 */
public final class RecognizerState {

    private static volatile long sLastRecognitionTime;

    private RecognizerState() {
    }

    /**
     * @return the start time (milliseconds since the epoch) of the session in progress, or 0 when
     *         no session runs
     */
    public static long getLastRecognitionTime() {
        return sLastRecognitionTime;
    }

    /**
     * @param time the start time of the session that began, or 0 when the session ended
     */
    public static void setLastRecognitionTime(long time) {
        sLastRecognitionTime = time;
    }
}
