package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when network error occurring.
 */
public final class TextToSpeechExNetworkException extends TextToSpeechExException {

}
