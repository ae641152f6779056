package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when network timeout occurring.
 */
public final class TextToSpeechExNetworkTimeoutException extends TextToSpeechExException {

}
