/*
 * One unit of spoken output: a sentence, optionally joined with units through
 * PresentationTextUtil.join, or a silence in milliseconds. It also holds optional display text, a
 * remarks flag, a progress State and a MessageKey. Every constructor chains down to the
 * five-argument one, the only place the sentence is stored. Getters turn a null silence into 0 and
 * a null remarks flag into false.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.common.util.common.Transportable;

public final class SpeechPresentationMessage implements Transportable, Cloneable {
    public SpeechPresentationMessage(String sentence) {
        this(sentence, null, null, null);
    }

    public SpeechPresentationMessage(Long silenceDuration) {
        this(null, silenceDuration, null, null);
    }

    /**
     * A call with only a sentence resolves to the single-argument constructor rather than this
     * one, because Java prefers a non-varargs overload.
     */
    public SpeechPresentationMessage(String sentence, String... units) {
        this(sentence, units, null, null, null);
    }

    public SpeechPresentationMessage(String sentence, Long silenceDuration, Boolean isRemarks, State state) {
        this(sentence, null, silenceDuration, isRemarks, state);
    }

    /**
     * Units are merged into the sentence here, so only the joined text is kept, never the separate
     * units.
     */
    public SpeechPresentationMessage(String sentence, String[] units, Long silenceDuration, Boolean isRemarks, State state) {
        this.mSentence = PresentationTextUtil.join(sentence, units);
        this.mSilenceDuration = silenceDuration;
        this.mIsRemarks = isRemarks;
        this.mState = state;
    }

    public enum State implements Transportable {
        WORKING,

        OK_CONTINUED,
        NG_CONTINUED,

        OK_DONE,
        NG_DONE,

        CANCELED,

        NOT_HANDLED
    }

    private String mSentence;

    private Long mSilenceDuration;

    /**
     * Boxed so that an unset value stays null; isRemarks maps null to false.
     */
    private Boolean mIsRemarks;

    private String mDispText;

    private State mState;

    private MessageKey mMessageKey;

    public String getSentence() {
        return mSentence;
    }

    /**
     * @return duration in milliseconds. Null value will be treated as 0.
     */
    public long getSilenceDuration() {
        if (mSilenceDuration == null) {
            return 0;
        }
        return mSilenceDuration;
    }

    public String getDispText() {
        return mDispText;
    }

    /**
     * Display text is joined with its units the same way as the sentence; no setter stores it
     * without joining.
     */
    public void setDispText(String dispText, String[] units) {
        this.mDispText = PresentationTextUtil.join(dispText, units);
    }

    public boolean isRemarks() {
        if (mIsRemarks == null) {
            return false;
        }
        return mIsRemarks;
    }

    public State getState() {
        return mState;
    }

    public MessageKey getMessageKey() {
        return mMessageKey;
    }

    public void setMessageKey(MessageKey messageKey) {
        this.mMessageKey = messageKey;
    }

    @Override
    public String toString() {
        // Without a MessageKey the result is just the sentence, which may be null; with one, every
        // field except the silence duration is listed.
        if (mMessageKey != null) {
            return MoreObjects.toStringHelper(SpeechPresentationMessage.class)
                    .add("mSentence", mSentence)
                    .add("mDispText", mDispText)
                    .add("mIsRemarks", mIsRemarks)
                    .add("mState", mState)
                    .add("mMessageKey", mMessageKey)
                    .toString();
        } else {
            return mSentence;
        }
    }

}
