/*
 * Holds the sentences, confidences and engine type of one recognition result, exactly as passed
 * in, and the getters return the same references. toString lists all three for logging.
 */
package jp.co.draratro.agent.client.speech.recognition.task;

import com.google.common.base.MoreObjects;

import java.util.List;

import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

public final class SpeechRecognitionResultImpl implements SpeechRecognitionResult {

    /**
     * The lists are stored by reference, so later changes made by the caller show through the
     * getters.
     */
    public SpeechRecognitionResultImpl(final List<String> sentences, final List<Integer> confidences,
            final SpeechRecognitionEngineType engineType) {
        mSentences = sentences;
        this.confidences = confidences;
        this.engineType = engineType;
    }

    @Override
    public List<Integer> getConfidences() {
        return confidences;
    }

    @Override
    public List<String> getSentences() {
        return mSentences;
    }

    @Override
    public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
        return engineType;
    }

    @Override
    public String toString() {
        // Produces text such as SpeechRecognitionResultImpl{mSpeechRecognitionEngineType=...,
        // mSentences=[...], mConfidences=[...]}, using the class's simple name.
        return MoreObjects.toStringHelper(SpeechRecognitionResultImpl.class)
            .add("mSpeechRecognitionEngineType", engineType)
            .add("mSentences", mSentences)
            .add("mConfidences", confidences)
            .toString();
    }

    private final SpeechRecognitionEngineType engineType;

    private final List<String> mSentences;

    private final List<Integer> confidences;
}
