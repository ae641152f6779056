/*
 * Collapses the short-term activity stream into a coarser state that ignores confidence, so each
 * certain or tentative short-term type maps to one middle-term type. Callers feed the previous
 * result back into nextState together with each new short-term state. As long as successive inputs
 * map to the same type, the same object, and therefore its start time, is kept, so the start time
 * marks when the current middle-term type began.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.middleterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm.ShortTermActivityState;

public class MiddleTermActivityState {
    private MiddleTermActivityType mActivityType;
    private long mStartTime;

    public MiddleTermActivityState(MiddleTermActivityType activityType, long startTime) {
        mActivityType = activityType;
        mStartTime = startTime;
    }

    public MiddleTermActivityType getActivityType() {
        return mActivityType;
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * The short-term state must be non-null. oldState may be null on the first call, which simply
     * builds a fresh state.
     */
    public static MiddleTermActivityState nextState(MiddleTermActivityState oldState,
            ShortTermActivityState activityState) {
        if (activityState == null) {
            throw new IllegalArgumentException("Should not reach here.");
        }

        MiddleTermActivityType newType = null;
        switch (activityState.getActivityType()) {
        case Unknown:
            newType = MiddleTermActivityType.Unknown;
            break;
        case Stay:
            newType = MiddleTermActivityType.Stay;
            break;
        case Moving:
            newType = MiddleTermActivityType.Moving;
            break;

        // Each tentative Maybe/May type folds into its confirmed counterpart, so a drop from Bus
        // to MaybeBus causes no middle-term change.
        case Bus:
        case MaybeBus:
            newType = MiddleTermActivityType.Bus;
            break;
        case Train:
        case MaybeTrain:
            newType = MiddleTermActivityType.Train;
            break;
        case Car:
        case MaybeCar:
            newType = MiddleTermActivityType.Car;
            break;
        case Bicycle:
        case MaybeBicycle:
            newType = MiddleTermActivityType.Bicycle;
            break;
        case Walk:
        case MayWalk:
            newType = MiddleTermActivityType.Walk;
            break;
        case Run:
        case MayRun:
            newType = MiddleTermActivityType.Run;
            break;
        default:
            throw new IllegalArgumentException("Should not reach here.");
        }

        if (oldState == null) {
            return new MiddleTermActivityState(newType, activityState.getStartTime());
        } else if (newType.equals(oldState.getActivityType())) {
            return oldState;
        } else {
            // On a type change the start time comes from the short-term state, not from the
            // current clock.
            return new MiddleTermActivityState(newType, activityState.getStartTime());
        }
    }
}
