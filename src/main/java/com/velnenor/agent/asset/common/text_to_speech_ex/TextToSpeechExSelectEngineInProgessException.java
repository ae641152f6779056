package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when engine selection is in progress.
 */
public final class TextToSpeechExSelectEngineInProgessException extends TextToSpeechExException {
    public TextToSpeechExSelectEngineInProgessException() {
    }

    /**
     * The message can describe which selection is still running.
     */
    public TextToSpeechExSelectEngineInProgessException(String message) {
        super(message);
    }

}
