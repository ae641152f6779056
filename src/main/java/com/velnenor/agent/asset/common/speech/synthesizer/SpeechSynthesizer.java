package com.velnenor.agent.asset.common.speech.synthesizer;

import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;

import java.io.Closeable;

/**
 * Interface to synthesize text to speech audio file
 */
public interface SpeechSynthesizer extends Closeable {

    /**
     * Select the text-to-speech engine.
     * @param engineId Text-to-Speech engine to be used
     * @param languageId the target languageId
     * @exception SpeechSynthesizerException if the engine could not be selected
     */
    void selectEngine(
            String engineId, String languageId, String extraParam) throws SpeechSynthesizerException, InterruptedException;

    /**
     * Blocks until the text has been written to targetFile or synthesis has failed.
     */
    void synthesizeToFile(
            String text, String targetFile, TextToSpeechExSpeakParam param)
            throws SpeechSynthesizerException, InterruptedException;

}
