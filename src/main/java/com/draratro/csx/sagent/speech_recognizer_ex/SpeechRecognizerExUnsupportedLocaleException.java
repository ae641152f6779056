package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * Thrown by {@link SpeechRecognizerExManager} when recognition cannot start: the engine does not recognise the locale.
 */
public class SpeechRecognizerExUnsupportedLocaleException extends RuntimeException {

    /**
     * @param message what was refused
     */
    public SpeechRecognizerExUnsupportedLocaleException(final String message) {
        super(message);
    }
}
