/*
 * A request for reverse-invoking the news flow: a required command and a required news service
 * type. Both are fixed when the object is built, since no setters exist.
 */
package com.draratro.csx.sagent.recipe.news.reverse_invoker.r2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;

public class NewsReverseInvokerInput implements Transportable {
    private NewsReverseInvokerCommand mCommandType;
    private NewsServiceType mServiceType;

    /**
     * Guava's checkNotNull throws NullPointerException for either null argument, so a built
     * instance always holds two non-null values and both getters never return null.
     */
    public NewsReverseInvokerInput(NewsReverseInvokerCommand commandType, NewsServiceType serviceType) {
        Preconditions.checkNotNull(commandType);
        Preconditions.checkNotNull(serviceType);

        this.mCommandType = commandType;
        this.mServiceType = serviceType;
    }

    public NewsReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public NewsServiceType getServiceType() {
        return mServiceType;
    }
}
