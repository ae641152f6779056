/*
 * Holds one news article prepared for output, keeping each of title, body sentences and name in
 * two forms: a Tts text for speech and a Disp text for display. Items can be built all at once
 * through the constructors or filled in step by step with the setters, which always set both forms
 * of a field together.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class NewsReadingItem implements Transportable, Cloneable {

    private String mId;
    private String mNameTts;
    private String mNameDisp;
    private String mTitleTts;
    private String mTitleDisp;
    private String mSentencesTts;
    private String mSentencesDisp;
    private String mURL;

    /**
     * Starts with every field null, to be filled in through the setters.
     */
    public NewsReadingItem() {
        mId = null;
        mTitleTts = null;
        mTitleDisp = null;
        mSentencesTts = null;
        mSentencesDisp = null;
        mNameTts = null;
        mNameDisp = null;
        mURL = null;
    }

    /**
     * Uses the same text for speech and display, so for title "A" both getTitleTts and
     * getTitleDisp return "A".
     */
    public NewsReadingItem(String id, String title, String sentences, String name, String url) {
        this(id, title, title, sentences, sentences, name, name, url);
    }

    public NewsReadingItem(String id, String titleTts, String titleDisp, String sentencesTts, String sentencesDisp, String nameTts, String nameDisp, String url) {
        mId = id;

        mTitleTts = titleTts;
        mTitleDisp = titleDisp;

        mSentencesTts = sentencesTts;
        mSentencesDisp = sentencesDisp;

        mNameTts = nameTts;
        mNameDisp = nameDisp;

        mURL = url;
    }

    /**
     * A field-by-field copy is enough here because every field is a String; setters called on the
     * clone only reassign the clone's own fields.
     */
    @Override
    public NewsReadingItem clone() {

        try {
            NewsReadingItem clone = (NewsReadingItem) super.clone();
            return clone;
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return mId;
    }

    public String getNameDisp() {
        return mNameDisp;
    }

    public String getNameTts() {
        return mNameTts;
    }

    public String getSentencesDisp() {
        return mSentencesDisp;
    }

    public String getSentencesTts() {
        return mSentencesTts;
    }

    public String getTitleDisp() {
        return mTitleDisp;
    }

    public String getTitleTts() {
        return mTitleTts;
    }

    public String getUrl() {
        return mURL;
    }

    public void setId(String aId) {
        mId = aId;
    }

    public void setName(String aTts, String aDisp) {

        mNameTts = aTts;
        mNameDisp = aDisp;
    }

    public void setSentences(String aTts, String aDisp) {

        mSentencesTts = aTts;
        mSentencesDisp = aDisp;
    }

    public void setTitle(String aTts, String aDisp) {

        mTitleTts = aTts;
        mTitleDisp = aDisp;
    }

    public void setUrl(String aUrl) {
        mURL = aUrl;
    }

}
