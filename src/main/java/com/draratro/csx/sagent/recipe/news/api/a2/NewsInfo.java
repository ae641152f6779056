/*
 * Wraps the list of NewsItem entries that make up one set of news, starting with an empty mutable
 * ArrayList.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsInfo implements Transportable, Serializable, Cloneable {

    private List<NewsItem> mNewsItems = new ArrayList<NewsItem>();

    public NewsInfo() {}

    /**
     * The copy is shallow: the clone shares the same list object, so adding or removing items
     * through either one changes both.
     */
    @Override
    public NewsInfo clone() {
        try {
            return (NewsInfo) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // will not happen
        }
    }

    public List<NewsItem> getNewsItems() {
        return mNewsItems;
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        mNewsItems = newsItems;
    }

}
