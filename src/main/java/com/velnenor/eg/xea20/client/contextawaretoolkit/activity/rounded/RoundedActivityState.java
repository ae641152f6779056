/*
 * Reduces raw readings to a smaller set of activity types and tracks how long the reduced type has
 * held. Each call to nextState maps the raw state's type, then either extends the previous rounded
 * state's start time or adopts the raw start time. The result carries the raw event time, which
 * the short-term states later use to detect stale input.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw.RawActivityState;

public class RoundedActivityState {
    private RoundedActivityType mActivityType;
    private long mStartTime;
    private long mEventTime;

    public RoundedActivityState(RoundedActivityType activityType, long startTime, long eventTime) {
        mActivityType = activityType;
        mStartTime = startTime;
        mEventTime = eventTime;
    }

    public RoundedActivityType getActivityType() {
        return mActivityType;
    }

    public long getEventTime() {
        return mEventTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Throws on a null raw state; oldState may be null on the first call. Always returns a new
     * object, even when nothing but the event time changed.
     */
    public static RoundedActivityState nextState(RoundedActivityState oldState,
            RawActivityState activityState) {
        if (activityState == null) {
            throw new IllegalArgumentException("Should not reach here.");
        }

        RoundedActivityType newType = null;
        switch (activityState.getActivityType()) {
        case UNKNOWN:
            newType = RoundedActivityType.Unknown;
            break;
        case STILL:
            newType = RoundedActivityType.Stay;
            break;

        // Stair, escalator and elevator movement all count as walking, so switching between them
        // and WALK keeps the rounded start time unchanged.
        case WALK:
        case STAIR_UP:
        case STAIR_DOWN:
        case ESCALATOR_UP:
        case ESCALATOR_DOWN:
        case ELEVATOR_UP:
        case ELEVATOR_DOWN:
            newType = RoundedActivityType.Walk;
            break;
        case RUN:
            newType = RoundedActivityType.Run;
            break;
        case TRAIN:
            newType = RoundedActivityType.Train;
            break;
        case BUS:
            newType = RoundedActivityType.Bus;
            break;
        case CAR:
            newType = RoundedActivityType.Car;
            break;
        case BICYCLE:
            newType = RoundedActivityType.Bicycle;
            break;
        default:
            throw new IllegalArgumentException("Should not reach here.");
        }

        // The event time always follows the newest raw reading, whatever happens to the start
        // time.
        long eventTime = activityState.getEventTime();

        if (oldState == null) {
            return new RoundedActivityState(newType, activityState.getStartTime(), eventTime);
        } else if (oldState.getActivityType().equals(newType)) {
            return new RoundedActivityState(newType, oldState.getStartTime(), eventTime);
        } else {
            // When the type differs, the start comes from the raw state, i.e. when that raw type
            // began.
            return new RoundedActivityState(newType, activityState.getStartTime(), eventTime);
        }
    }
}
