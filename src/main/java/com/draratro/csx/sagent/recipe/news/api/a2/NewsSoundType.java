/*
 * Names the sound cues for the news opening, the ending and moving to the next topic; getEnum
 * returns the constant with the exact given name, or null.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum NewsSoundType implements Transportable {

    NEWS_OPENING,

    NEWS_ENDING,

    NEWS_NEXT_TOPIC;

    public static NewsSoundType getEnum(String name) {

        for (NewsSoundType ins : NewsSoundType.values()) {
            if (ins.name().equals(name)) {
                return ins;
            }
        }

        return null;
    }
}
