package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

/**
 * A sentence given as text (typed, or sent by the headset) in place of a recognised utterance:
 * the one sentence with full confidence, reported under the engine the agent recognises speech
 * with, GOOGLE.
 */
public final class SentenceRecognitionResult implements SpeechRecognitionResult {

    /** Confidence of a sentence given as text. */
    private static final int FULL_CONFIDENCE = 100;

    private final String mSentence;

    public SentenceRecognitionResult(final String sentence) {
        mSentence = Preconditions.checkNotNull(sentence);
    }

    @Override
    public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
        return SpeechRecognitionEngineType.GOOGLE;
    }

    @Override
    public List<String> getSentences() {
        return Collections.singletonList(mSentence);
    }

    @Override
    public List<Integer> getConfidences() {
        return Collections.singletonList(FULL_CONFIDENCE);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SentenceRecognitionResult.class)
                .add("mSentence", mSentence)
                .toString();
    }
}
