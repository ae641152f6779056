/*
 * Declares what a news presentation exposes: an aggregate name as a speech message, the raw
 * NewsInfo and the list of NewsReadingItem entries prepared for speech and display.
 */
package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;

import java.util.List;

/**
 * Presentation for news items.
 */
public abstract class NewsPresentation extends BasePresentation {

    public abstract SpeechPresentationMessage getNewsAggregateName();

    public abstract NewsInfo getNewsInfo();

    public abstract List<NewsReadingItem> getReadingItemList();
}
