package com.velnenor.agent.asset.common.speech.service.source;

/**
 * SpeechSource to specify a string as speech source
 */
public interface SpeechTextSource extends SpeechSource {

    /**
     * Text to be spoken.
     */
    String getUtterance();
}
