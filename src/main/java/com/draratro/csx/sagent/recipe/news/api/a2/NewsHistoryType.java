/*
 * Enumerates news history kinds, each carrying a fixed int code; READ_NEWS is the only one and
 * maps to 0.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum NewsHistoryType implements Transportable {
    READ_NEWS(0);
    private int mIntValue;

    private NewsHistoryType(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
