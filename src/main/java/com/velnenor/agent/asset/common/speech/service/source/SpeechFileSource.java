package com.velnenor.agent.asset.common.speech.service.source;

/**
 * SpeechSource to specify file path as speech source
 */
public interface SpeechFileSource extends SpeechSource {

    /**
     * Path of the audio file to play.
     */
    String getFilePath();
}
