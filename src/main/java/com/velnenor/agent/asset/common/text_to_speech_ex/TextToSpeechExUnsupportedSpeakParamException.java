package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when unsupported speak param specified.
 */
public final class TextToSpeechExUnsupportedSpeakParamException extends TextToSpeechExException {

}
