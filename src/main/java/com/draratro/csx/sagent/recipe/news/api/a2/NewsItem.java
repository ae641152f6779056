/*
 * Holds one news article: an id, a name, a title, a URL and its body as a list of sentences. The
 * first constructor starts with an empty sentence list, while the second takes the sentences and
 * sets name and URL to empty strings.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public class NewsItem implements Transportable, Cloneable {

    private String mId;
    private String mName;
    private String mTitle;
    private List<String> mSentences;
    private String mURL;

    public NewsItem(String title, String name, String id, String url) {
        mTitle = title;
        mSentences = new ArrayList<String>();
        mId = id;
        mName = name;
        mURL = url;
    }

    public NewsItem(String aTitle, List<String> aSentences, String id) {

        mTitle = aTitle;
        mSentences = aSentences;
        mId = id;
        mName = "";
        mURL = "";
    }

    /**
     * Copies the sentence list into a new ArrayList so the clone's list can be changed on its own;
     * the strings themselves are shared, and mSentences must be non-null for the loop to run.
     */
    @Override
    public NewsItem clone() {

        try {
            NewsItem clone = (NewsItem) super.clone();
            clone.mSentences = new ArrayList<String>();
            for (String s : mSentences) {
                clone.mSentences.add(s);
            }
            return clone;

        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<String> getSentences() {
        return mSentences;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getURL() {
        return mURL;
    }
}
