package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when timeout occurring.
 */
public final class TextToSpeechExTimeoutException extends TextToSpeechExException {

    /**
     * Constructor with no parameter.
     */
    public TextToSpeechExTimeoutException() {
    }

    /**
     * Constructor with Throwable.
     * @param throwable a throwable thrown
     */
    public TextToSpeechExTimeoutException(Throwable throwable) {
        // Wraps the cause so the original failure is kept in the stack trace.
        super(throwable);
    }
}
