package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when engine is not selected or selected engine initialization is failed.
 */
public final class TextToSpeechExEngineNotSelectedException extends TextToSpeechExException {

}
