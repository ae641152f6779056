/*
 * Read-only record of one feedback entry, typed USER or AGENT, that describes either a
 * presentation (JSON data plus a UUID) or a sentence (text plus a string id), each with a reason.
 * The constructor used decides which pair is filled, and the other pair keeps its defaults.
 */
package com.draratro.csx.sagent.recipe.feedback;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.UUID;

public class FeedbackInfo implements Transportable {

    private FeedbackType mFeedbackType;

    private String mPresentationJsonData;

    private UUID mPresentationUniqueId;

    /**
     * Defaults to empty rather than null, so presentation feedback still returns "" from
     * getSentence.
     */
    private String mSentence = "";

    private String mSentenceUniqueId;

    private String mReason;

    public FeedbackInfo(FeedbackType feedbackType, String presentationJsonData,
            UUID presentationUniqueId,
            String reason) {
        this.mFeedbackType = feedbackType;
        this.mPresentationJsonData = presentationJsonData;
        this.mPresentationUniqueId = presentationUniqueId;
        this.mReason = reason;
    }

    /**
     * Leaves mPresentationJsonData and mPresentationUniqueId null.
     */
    public FeedbackInfo(FeedbackType feedbackType, String sentence, String sentenceUniqueId,
            String reason) {
        this.mFeedbackType = feedbackType;
        this.mSentence = sentence;
        this.mSentenceUniqueId = sentenceUniqueId;
        this.mReason = reason;

    }

    public FeedbackType getFeedbackType() {
        return this.mFeedbackType;
    }

    public String getPresentationJsonData() {
        return this.mPresentationJsonData;
    }

    public UUID getPresentationUniqueId() {
        return this.mPresentationUniqueId;
    }

    public String getReason() {
        return this.mReason;
    }

    public String getSentence() {
        return this.mSentence;
    }

    public String getSentenceUniqueId() {
        return this.mSentenceUniqueId;
    }

    public enum FeedbackType implements Transportable {
        USER,
        AGENT,
    }
}
