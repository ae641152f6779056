/*
 * Base of the short-term state machine driven by rounded activity states. The static nextState is
 * the entry point: it seeds UnknownState and otherwise dispatches to the instance nextState of the
 * current subclass. Each subclass returns either itself or a newly built successor.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;

public abstract class ShortTermActivityState {
    private ShortTermActivityType mActivityType;
    private long mStartTime;

    public ShortTermActivityState(ShortTermActivityType activityType, long startTime) {
        mActivityType = activityType;
        mStartTime = startTime;
    }

    public ShortTermActivityType getActivityType() {
        return mActivityType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    abstract public ShortTermActivityState nextState(RoundedActivityState activityState,
            long theTime);

    /**
     * The first call always yields UnknownState even if a rounded state is supplied. That state is
     * only evaluated on the following call.
     */
    public static ShortTermActivityState nextState(ShortTermActivityState oldShortTermActivityState,
            RoundedActivityState activityState, long theTime) {
        if (oldShortTermActivityState == null) {
            return new UnknownState(theTime);
        }

        // A missing rounded reading leaves the state untouched, so no timeout can fire until input
        // arrives.
        if (activityState == null) {
            return oldShortTermActivityState;
        }

        return oldShortTermActivityState.nextState(activityState, theTime);
    }
}
