package jp.co.draratro.agent.client.tts;

import jp.co.draratro.agent.client.sentence.Named;

/**
 * The interface Tts engine.
 */
public interface TtsEngine {
    /**
     * Speak.
     * @param ttsSentence the tts sentence
     */
    void speak(Named ttsSentence);

    /**
     * Speak.
     * @param speakText the speak text
     */
    void speakText(String speakText);

    /**
     * Stop.
     */
    void stop();
}
