/*
 * Holds a list of news history elements on top of the int history type kept by the HistoryItem
 * base class.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.List;

public class NewsHistoryItem extends HistoryItem {

    private List<NewsHistoryItemElement> mHistoryItemElementList;

    /**
     * Stores the caller's list as given, without copying it.
     */
    public NewsHistoryItem(int historyType, List<NewsHistoryItemElement> historyItemList) {
        super(historyType);
        this.mHistoryItemElementList = historyItemList;
    }

    public List<NewsHistoryItemElement> getNewsHistoryItemElementList() {
        return mHistoryItemElementList;
    }
}
