package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when specified locale is not supported.
 */
public final class TextToSpeechExUnsupportedLocaleException extends TextToSpeechExException {

    public TextToSpeechExUnsupportedLocaleException() {
    }

    /**
     * The message can name the locale that was rejected.
     */
    public TextToSpeechExUnsupportedLocaleException(String message) {
        super(message);
    }
}
