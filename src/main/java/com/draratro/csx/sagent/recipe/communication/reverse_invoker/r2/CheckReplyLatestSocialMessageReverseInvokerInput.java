/*
 * Carries a single integer time value, set once at construction and read through its getter, as a
 * Transportable input for the check-reply reverse invoker.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * The check reply reverse invoker input definition class.
 */
public class CheckReplyLatestSocialMessageReverseInvokerInput implements Transportable {

    /**
     * Final and never range-checked, so any int, including zero or a negative value, is passed
     * through unchanged.
     */
    private final int mRecentlyTime;

    public CheckReplyLatestSocialMessageReverseInvokerInput(int recentlyTime) {
        this.mRecentlyTime = recentlyTime;
    }

    public int getRecentlyTime() {
        return mRecentlyTime;
    }
}
