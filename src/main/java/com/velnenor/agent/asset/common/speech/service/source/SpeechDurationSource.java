package com.velnenor.agent.asset.common.speech.service.source;

/**
 * SpeechSource to specify duration as speech source
 */
public interface SpeechDurationSource extends SpeechSource {

    /**
     * Length of this duration entry in the speech list.
     */
    long getDuration();
}
