/*
 * Holds the latest raw detector reading along with when its type began and when it was last
 * reported. nextState folds each new reading into the previous state to produce a replacement
 * object.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw;

public class RawActivityState {
    private RawActivityType mActivityType;
    private long mStartTime;
    private long mEventTime;

    public RawActivityState(RawActivityType activityType, long startTime, long eventTime) {
        mActivityType = activityType;
        mStartTime = startTime;
        mEventTime = eventTime;
    }

    public RawActivityType getActivityType() {
        return mActivityType;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * With a matching type, the old start time is kept and only the event time advances. For
     * example, STILL at 100 then STILL at 400 gives start 100 and event 400. A null old state or a
     * different type restarts both times at timestamp. activityType must be non-null when an old
     * state exists, because equals is called on it.
     */
    public static RawActivityState nextState(RawActivityState oldActivityState,
            RawActivityType activityType, long timestamp) {
        if (oldActivityState == null) {
            return new RawActivityState(activityType, timestamp, timestamp);
        } else if (activityType.equals(oldActivityState.getActivityType())) {
            return new RawActivityState(activityType, oldActivityState.getStartTime(), timestamp);
        } else {
            return new RawActivityState(activityType, timestamp, timestamp);
        }
    }
}
