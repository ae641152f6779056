package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * Thrown by {@link SpeechRecognizerExManager} when recognition cannot start: the engine type has no engine.
 */
public class SpeechRecognizerExUnsupportedEngineTypeException extends RuntimeException {

    /**
     * @param message what was refused
     */
    public SpeechRecognizerExUnsupportedEngineTypeException(final String message) {
        super(message);
    }
}
