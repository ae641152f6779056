/*
 * A tentative activity, waiting either to be confirmed or to give way. A matching rounded type
 * upgrades it at once to HighConfidenceTypeState. A long Stay leads to StayState, and a
 * long-lasting different type leads to MovingState. Every new state starts at theTime, and all
 * durations are measured from the rounded state's start time.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityType;

public class LowConfidenceTypeState extends BaseKnownState {
    public LowConfidenceTypeState(ShortTermActivityType type, long startTime) {
        super(type, startTime);
    }

    @Override
    protected ShortTermActivityState nextStateOnKnownState(RoundedActivityState activityState,
            long theTime) {
        // Rounded Unknown keeps the tentative state; the base class has already handled Unknown
        // that lasted too long.
        if (activityState.getActivityType() == RoundedActivityType.Unknown) {
            return this;
        }

        if (activityState.getActivityType() == RoundedActivityType.Stay) {
            // Stay must have lasted over 180000 before it wins. For example, rounded Stay started
            // at 0 switches at theTime 180001 and holds at 180000.
            if ((activityState.getStartTime() + STAY_TIMEOUT_DURATION) < theTime) {
                return new StayState(theTime);
            }
            return this;
        }

        // Only the six tentative types are valid here; any other held type throws.
        switch (getActivityType()) {
        case MaybeBus:
            if (activityState.getActivityType() == RoundedActivityType.Bus) {
                return new HighConfidenceTypeState(ShortTermActivityType.Bus, theTime);
            }
            break;
        case MaybeTrain:
            if (activityState.getActivityType() == RoundedActivityType.Train) {
                return new HighConfidenceTypeState(ShortTermActivityType.Train, theTime);
            }
            break;
        case MaybeCar:
            if (activityState.getActivityType() == RoundedActivityType.Car) {
                return new HighConfidenceTypeState(ShortTermActivityType.Car, theTime);
            }
            break;
        case MayRun:
            if (activityState.getActivityType() == RoundedActivityType.Run) {
                return new HighConfidenceTypeState(ShortTermActivityType.Run, theTime);
            }
            break;
        case MaybeBicycle:
            if (activityState.getActivityType() == RoundedActivityType.Bicycle) {
                return new HighConfidenceTypeState(ShortTermActivityType.Bicycle, theTime);
            }
            break;
        case MayWalk:
            if (activityState.getActivityType() == RoundedActivityType.Walk) {
                return new HighConfidenceTypeState(ShortTermActivityType.Walk, theTime);
            }
            break;
        default:
            throw new IllegalArgumentException("Should not reach here.");
        }

        // Reached when a different moving type is reported. After 15000 from that type's start the
        // activity becomes generic Moving. For example, Car started at 0 while MaybeBus is held
        // switches at theTime 15001.
        if ((activityState.getStartTime() + MAYBE_ACTIVITY_TO_MOVING_DURATION) < theTime) {
            return new MovingState(theTime);
        }
        return this;
    }
}
