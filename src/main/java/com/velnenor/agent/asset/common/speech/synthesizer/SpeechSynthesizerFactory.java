/*
 * Wraps the supplied engine selector in a new TextToSpeechSynthesizer on every call and keeps no
 * state of its own.
 */
package com.velnenor.agent.asset.common.speech.synthesizer;

import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;

/**
 * Factory of SpeechSynthesizer
 */
public class SpeechSynthesizerFactory {
    public SpeechSynthesizer createSynthesizer(TextToSpeechEngineSelector textToSpeechEngineSelector) {
        return new TextToSpeechSynthesizer(textToSpeechEngineSelector);
    }
}
