package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when generic error occurring.
 */
public final class TextToSpeechExGenericOperationException extends TextToSpeechExException {

}
