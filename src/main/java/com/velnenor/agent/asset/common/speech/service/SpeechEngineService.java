package com.velnenor.agent.asset.common.speech.service;

import java.io.Closeable;

/**
 * Interface of SpeechEngineService. Used to select a TTS engine and synthesize text to a file.
 */
public interface SpeechEngineService extends Closeable {

    /**
     * Set the TTS engine currently used.
     * @param engine identifier of the TTS engine.
     */
    void setEngine (String engine) throws SpeechServiceException, InterruptedException;

    /**
     * Writes the synthesized audio for the text to the file at targetFile.
     */
    void synthesize(String text, String targetFile) throws SpeechServiceException, InterruptedException;
}
