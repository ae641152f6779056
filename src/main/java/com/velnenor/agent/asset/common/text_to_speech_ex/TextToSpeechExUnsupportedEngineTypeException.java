package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when specified engine type is not supported.
 */
public final class TextToSpeechExUnsupportedEngineTypeException extends TextToSpeechExException {

}
