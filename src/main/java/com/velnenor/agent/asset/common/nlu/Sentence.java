/*
 * Immutable value holding a sentence's text, its ID and a pronunciation, all checked non-null on
 * construction.
 */
package com.velnenor.agent.asset.common.nlu;

import com.google.common.base.Preconditions;

/**
 * Sentence
 */
public class Sentence {
    private final String mSentence;

    private final String mSentenceId;

    private final String pronunciation;

    /**
     * Constructor
     * @param sentence sentence
     * @param sentenceId sentence ID
     */
    public Sentence(String sentence, String sentenceId) {
        // Without a pronunciation the empty string is stored, so getPronunciation never returns
        // null.
        this(sentence, "", sentenceId);
    }

    /**
     * Constructor
     * @param sentence sentence
     * @param pronunciation pronunciation
     * @param sentenceId sentence ID
     */
    public Sentence(String sentence, String pronunciation, String sentenceId) {
        super();
        // A null argument throws NullPointerException here, so no partly built Sentence is
        // returned.
        this.mSentence = Preconditions.checkNotNull(sentence);
        this.mSentenceId = Preconditions.checkNotNull(sentenceId);
        this.pronunciation = Preconditions.checkNotNull(pronunciation);
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public String getSentence() {
        return mSentence;
    }

    public String getSentenceId() {
        return mSentenceId;
    }

    @Override
    public String toString() {
        return "Sentence{" +
                "mSentence='" + mSentence + '\'' +
                ", mPronunciation='" + pronunciation + '\'' +
                ", mSentenceId='" + mSentenceId + '\'' +
                '}';
    }
}
