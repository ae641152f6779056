package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Exception thrown when no speech output.
 */
public final class TextToSpeechExOutputException extends TextToSpeechExException {

}
