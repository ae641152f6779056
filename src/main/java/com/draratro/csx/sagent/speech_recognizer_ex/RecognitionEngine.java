package com.draratro.csx.sagent.speech_recognizer_ex;

import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.io.File;
import java.util.Locale;

/**
 * One speech recognizer engine run by {@link SpeechRecognizerExManager}.
 */
public abstract class RecognitionEngine {

    /**
     * @return the type of this engine
     */
    public abstract SpeechRecognizerExEngineType getEngineType();

    /**
     * Starts a recognition session; a running one is ended first.
     *
     * @param locale language of the user's speech
     * @param socketName name of the session, used to name its recording
     * @param complexity how complex an answer the dialog waits for
     * @param listener told the steps of the session
     */
    public abstract void start(Locale locale, String socketName, ResponseComplexity complexity,
            SpeechRecognizerEx.Listener listener);

    /**
     * Stops the session and keeps what was heard.
     */
    public abstract void stop();

    /**
     * Ends the session and releases the engine.
     */
    public abstract void close();

    /**
     * Gives the path of the recording of a session: {@code <recordDir>/<socketName or
     * "record">.wav}, or null (no recording) if no directory is set.
     *
     * @param recordDir directory of recordings, may be null
     * @param socketName name of the session, may be empty
     * @return the path or null
     */
    protected static String resolveRecordFilePath(final String recordDir, final String socketName) {
        if (recordDir == null) {
            return null;
        }
        final String base = (socketName == null || socketName.isEmpty()) ? "record" : socketName;
        return new File(recordDir, base + ".wav").getPath();
    }
}
