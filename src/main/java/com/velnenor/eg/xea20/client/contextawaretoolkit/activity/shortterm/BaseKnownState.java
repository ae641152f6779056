/*
 * Shared base for every short-term state except UnknownState. It applies the fallback to Unknown
 * before delegating to the subclass transition logic, and holds the duration thresholds that the
 * subclasses compare against rounded start times.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityType;

public abstract class BaseKnownState extends ShortTermActivityState {
    /**
     * 180000: a rounded event older than this, or a rounded Unknown lasting longer than this,
     * forces UnknownState.
     */
    protected static long UNKNOWN_TIMEOUT_DURATION = 3 * 60 * 1000;
    protected static long STAY_TIMEOUT_DURATION = 3 * 60 * 1000;
    protected static long MOVING_TO_STAY_DURATION = 30 * 1000;
    protected static long MOVING_TO_SPECIFIC_ACTIVITY_DURATION = 15 * 1000;
    protected static long MAYBE_ACTIVITY_TO_MOVING_DURATION = 15 * 1000;

    public BaseKnownState(ShortTermActivityType activityType, long startTime) {
        super(activityType, startTime);
    }

    /**
     * Stale input check. With an event at 1000, theTime 181001 is stale but theTime 181000 is not,
     * because the comparison is strict.
     */
    private boolean isActivityEventTimeout(long activityEventTime, long theTime) {
        return (activityEventTime + UNKNOWN_TIMEOUT_DURATION) < theTime;
    }

    /**
     * Unlike the check above, this measures from the rounded start time, so a continuously
     * reported Unknown still times out.
     */
    private boolean isLongUnknownTime(RoundedActivityState activityState, long theTime) {
        return activityState.getActivityType() == RoundedActivityType.Unknown &&
                (activityState.getStartTime() + UNKNOWN_TIMEOUT_DURATION) < theTime;
    }

    @Override
    public ShortTermActivityState nextState(RoundedActivityState activityState, long theTime) {
        // Timeouts take precedence, so subclasses only ever see fresh input that is not a
        // long-running Unknown.
        if (isActivityEventTimeout(activityState.getEventTime(), theTime) ||
                isLongUnknownTime(activityState, theTime)) {
            return new UnknownState(theTime);
        }
        return nextStateOnKnownState(activityState, theTime);
    }

    abstract protected ShortTermActivityState nextStateOnKnownState(RoundedActivityState activityState,
            long theTime);
}
