package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * Thrown by {@link SpeechRecognizerExManager} when recognition cannot start: no engine was prepared.
 */
public class SpeechRecognizerExEngineNotSelectedException extends RuntimeException {

    /**
     * @param message what was refused
     */
    public SpeechRecognizerExEngineNotSelectedException(final String message) {
        super(message);
    }
}
