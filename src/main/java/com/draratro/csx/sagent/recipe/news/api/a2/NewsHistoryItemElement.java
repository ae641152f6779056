/*
 * Pairs a news item id with a time in milliseconds, as one element of a NewsHistoryItem's list;
 * both values are fixed at construction.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class NewsHistoryItemElement implements Transportable {

    private long mTimeInMillis;
    private String mId;

    public NewsHistoryItemElement(String id, long timeInMillis) {
        mTimeInMillis = timeInMillis;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }

}
