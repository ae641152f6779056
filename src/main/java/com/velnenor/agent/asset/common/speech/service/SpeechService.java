package com.velnenor.agent.asset.common.speech.service;

import com.velnenor.agent.asset.common.speech.service.source.SpeechSource;

import java.io.Closeable;
import java.util.List;

/**
 * Interface of SpeechService. Used to set and play text-to-speech output.
 */
public interface SpeechService extends Closeable{

    /**
     * Set the TTS engine currently used.
     * @param engine identifier of the TTS engine.
     */
    void setEngine (String engine) throws SpeechServiceException, InterruptedException;

    /**
     * Play the input list of audio sources.
     * @param list a list of speech sources to be played
     */
    void speak(List<SpeechSource> list) throws SpeechServiceException, InterruptedException;

    /**
     * Stops speech output started by speak.
     */
    void stop() throws SpeechServiceException, InterruptedException;
}
