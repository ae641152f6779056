/*
 * Generic movement with no settled specific type yet. It waits for one rounded type to persist
 * before committing: Stay must last over 30000 to become StayState, and any specific moving type
 * must last over 15000 to become HighConfidenceTypeState. Durations are measured from the rounded
 * start time, and new states start at theTime.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;

public class MovingState extends BaseKnownState {
    public MovingState(long startTime) {
        super(ShortTermActivityType.Moving, startTime);
    }

    /**
     * Commits only once the rounded type has lasted long enough. For example, Walk started at 1000
     * commits at theTime 16001 and holds at 16000.
     */
    private ShortTermActivityState moveToHighConfidenceTypeStateIfNeed(
            ShortTermActivityType type, RoundedActivityState activityState, long theTime) {
        if ((activityState.getStartTime() + MOVING_TO_SPECIFIC_ACTIVITY_DURATION) < theTime) {
            return new HighConfidenceTypeState(type, theTime);
        }
        return this;
    }

    @Override
    protected ShortTermActivityState nextStateOnKnownState(RoundedActivityState activityState, long theTime) {
        switch (activityState.getActivityType()) {
        // Falls through to return this; stale or long Unknown has already been handled by the base
        // class.
        case Unknown:
            // Do nothing.
            break;
        // Stay waits twice as long as specific activities do before movement is considered over.
        case Stay:
            if ((activityState.getStartTime() + MOVING_TO_STAY_DURATION) < theTime) {
                return new StayState(theTime);
            }
            break;
        case Walk:
            return moveToHighConfidenceTypeStateIfNeed(ShortTermActivityType.Walk, activityState,
                    theTime);
        case Run:
            return moveToHighConfidenceTypeStateIfNeed(ShortTermActivityType.Run, activityState,
                    theTime);
        case Train:
            return moveToHighConfidenceTypeStateIfNeed(ShortTermActivityType.Train, activityState,
                    theTime);
        case Bus:
            return moveToHighConfidenceTypeStateIfNeed(ShortTermActivityType.Bus, activityState,
                    theTime);
        case Car:
            return moveToHighConfidenceTypeStateIfNeed(ShortTermActivityType.Car, activityState,
                    theTime);
        case Bicycle:
            return moveToHighConfidenceTypeStateIfNeed(ShortTermActivityType.Bicycle, activityState,
                    theTime);
        default:
            throw new IllegalArgumentException("Should not reach here.");
        }
        return this;
    }
}
