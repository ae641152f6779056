/*
 * Names the news sources; getEnum matches a constant by its exact name and returns null for any
 * other string, including null.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum NewsServiceType implements Transportable {

    KYODO_NEWS,

    SOCIALIFE_NEWS;

    public static NewsServiceType getEnum(String name) {

        for (NewsServiceType ins : NewsServiceType.values()) {
            if (ins.name().equals(name)) {
                return ins;
            }
        }

        return null;
    }
}
