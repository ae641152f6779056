package com.draratro.csx.sagent.core.common.recipe_manager;

import java.util.Calendar;
import java.util.List;

/**
 * The user's recognised sentences (best first) with their scores, sent to the recipes.
 */
public final class SentenceRequest extends InteractionRequest {

    private final List<String> mSentences;

    private final List<Integer> mScores;

    private final Calendar mCalendar;

    private final boolean mAbbreviationRecognition;

    private final String mRecognizerEngineName;

    public SentenceRequest(final List<String> sentences, final List<Integer> scores, final Calendar calendar,
            final boolean isAbbreviationRecognition, final String recognizerEngineName,
            final String interactionId, final String sentenceUniqueId) {
        super(interactionId, sentenceUniqueId);
        mSentences = sentences;
        mScores = scores;
        mCalendar = calendar;
        mAbbreviationRecognition = isAbbreviationRecognition;
        mRecognizerEngineName = recognizerEngineName;
    }

    /**
     * @return the best sentence
     */
    public String getSentence() {
        return mSentences.get(0);
    }

    public List<String> getSentences() {
        return mSentences;
    }

    public String getRecognizerEngineName() {
        return mRecognizerEngineName;
    }
}
