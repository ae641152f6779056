package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown by TextToSpeechEx.
 */
public final class TextToSpeechExSynthesisException extends TextToSpeechExException {

    /**
     * Constructor with no parameter.
     */
    public TextToSpeechExSynthesisException() {
    }

    /**
     * Constructor with message.
     *
     * @param message message
     */
    public TextToSpeechExSynthesisException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying cause from the synthesis engine.
     */
    public TextToSpeechExSynthesisException(Throwable throwable) {
        super(throwable);
    }
}
