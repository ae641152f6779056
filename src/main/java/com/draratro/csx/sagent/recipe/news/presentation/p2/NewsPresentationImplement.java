/*
 * Stores the three values a NewsPresentation exposes in plain fields; each setter replaces the
 * stored reference and each getter returns it as is, so a getter returns null until its setter has
 * run.
 */
package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;

import java.util.List;

public final class NewsPresentationImplement extends NewsPresentation {

    /**
     * The list and the NewsInfo are kept by reference, so changes a caller makes to them later
     * show through the getters.
     */
    private List<NewsReadingItem> mReadingItemList;

    private NewsInfo mNewsInfo;

    private SpeechPresentationMessage mNewsAggregateName;

    @Override
    public SpeechPresentationMessage getNewsAggregateName() {
        return mNewsAggregateName;
    }

    @Override
    public NewsInfo getNewsInfo() {
        return mNewsInfo;
    }

    @Override
    public List<NewsReadingItem> getReadingItemList() {
        return mReadingItemList;
    }

    public void setNewsAggregateName(SpeechPresentationMessage newstAggrName) {
        mNewsAggregateName = newstAggrName;
    }

    public void setNewsInfo(NewsInfo newsInfo) {
        mNewsInfo = newsInfo;
    }

    public void setReadingItemList(List<NewsReadingItem> readingItemList) {
        mReadingItemList = readingItemList;
    }
}
