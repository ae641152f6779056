package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception of TextToSpeechEx.
 */
public abstract class TextToSpeechExException extends Exception {

    /**
     * Default constructor.
     */
    protected TextToSpeechExException() {
    }

    /**
     * Constructor with message.
     *
     * @param message exception message
     */
    protected TextToSpeechExException(String message) {
        // Subclasses choose which of these constructors to expose.
        super(message);
    }

    /**
     * Constructor with Throwable.
     *
     * @param throwable a throwable thrown
     */
    protected TextToSpeechExException(Throwable throwable) {
        super(throwable);
    }
}
