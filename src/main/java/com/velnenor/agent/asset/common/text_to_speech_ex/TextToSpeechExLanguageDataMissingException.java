package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when language data is missing.
 */
public final class TextToSpeechExLanguageDataMissingException extends TextToSpeechExException {

    /**
     * Thrown with the properties file path as message when voice data cannot be loaded.
     */
    public TextToSpeechExLanguageDataMissingException() {
    }

    public TextToSpeechExLanguageDataMissingException(String message) {
        super(message);
    }
}
