/*
 * A HistoryItem that records one time in milliseconds. The value is set only by the constructor
 * and may be null, since the field is a boxed Long.
 */
package com.draratro.csx.sagent.recipe.clock.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

public class ClockCheckTimeHistoryItem extends HistoryItem {

    private Long mTimeInMillis;

    /**
     * コンストラクタ。
     */
    public ClockCheckTimeHistoryItem(final Long timeInMillis) {
        super();
        this.mTimeInMillis = timeInMillis;
    }

    public Long getTimeInMillis() {
        return mTimeInMillis;
    }

}
