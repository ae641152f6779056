package jp.co.draratro.agent.client.speech.recognition;

import java.util.List;

/**
 * The representation of speech recognition result
 */
public interface SpeechRecognitionResult {

    /**
     * @return the engine type that produces this result
     */
    SpeechRecognitionEngineType getSpeechRecognitionEngineType();

    /**
     * Candidate sentences for the utterance.
     */
    List<String> getSentences();

    /**
     * Confidences for the sentences; nothing shown ties the two lists to equal length.
     */
    List<Integer> getConfidences();
}
