/*
 * The result of a news reverse invocation: a result status, the news information, the service type
 * and a list of history items. All four are set once through the public constructor and read back
 * through getters.
 */
package com.draratro.csx.sagent.recipe.news.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsHistoryItemElement;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsResultStatus;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;

import java.util.List;

public class NewsReverseInvokerOutput implements Transportable {
    private NewsResultStatus mNewsResultStatus;
    private NewsInfo mNewsInfo;
    private NewsServiceType mServiceType;
    private List<NewsHistoryItemElement> mNewsHistoryItems;

    /**
     * Private, so outside code can only build an instance through the four-argument constructor;
     * this one leaves every field null.
     */
    private NewsReverseInvokerOutput() {}

    /**
     * Unlike the input type, no argument is checked, so any getter may return null. The list
     * reference is stored as given rather than copied.
     */
    public NewsReverseInvokerOutput(NewsResultStatus newsResultStatus, NewsInfo newsInfo,
            NewsServiceType serviceType, List<NewsHistoryItemElement> newsHistoryItems) {
        this.mNewsResultStatus = newsResultStatus;
        this.mNewsInfo = newsInfo;
        this.mServiceType = serviceType;
        this.mNewsHistoryItems = newsHistoryItems;
    }

    /**
     * Returns the same list object held here, so changes made through it are seen by every holder
     * of this output.
     */
    public List<NewsHistoryItemElement> getNewsHistoryItems() {
        return mNewsHistoryItems;
    }

    public NewsInfo getNewsInfo() {
        return mNewsInfo;
    }

    public NewsResultStatus getNewsResultStatus() {
        return mNewsResultStatus;
    }

    public NewsServiceType getServiceType() {
        return mServiceType;
    }
}
