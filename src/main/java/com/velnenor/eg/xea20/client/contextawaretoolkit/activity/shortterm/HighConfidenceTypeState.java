/*
 * A confirmed specific activity (Bus, Train, Car, Run, Bicycle or Walk) that is downgraded to its
 * tentative Maybe/May counterpart as soon as a known rounded type disagrees with it. Each such
 * transition starts the new state at theTime. Rounded Unknown input leaves the state as it is, and
 * recovery back to the confirmed type happens in LowConfidenceTypeState.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityType;

public class HighConfidenceTypeState extends BaseKnownState {
    public HighConfidenceTypeState(ShortTermActivityType type,
            long startTime) {
        super(type, startTime);
    }

    @Override
    protected ShortTermActivityState nextStateOnKnownState(RoundedActivityState activityState,
            long theTime) {
        // A short Unknown is tolerated here; a long one has already been turned into UnknownState
        // by the base class.
        if (activityState.getActivityType() == RoundedActivityType.Unknown) {
            return this;
        }

        // Any mismatch, including Stay, downgrades at once with no duration check. For example,
        // Bus followed by rounded Stay becomes MaybeBus.
        switch (getActivityType()) {
        case Bus:
            if (activityState.getActivityType() != RoundedActivityType.Bus) {
                return new LowConfidenceTypeState(ShortTermActivityType.MaybeBus, theTime);
            }
            break;
        case Train:
            if (activityState.getActivityType() != RoundedActivityType.Train) {
                return new LowConfidenceTypeState(ShortTermActivityType.MaybeTrain, theTime);
            }
            break;
        case Car:
            if (activityState.getActivityType() != RoundedActivityType.Car) {
                return new LowConfidenceTypeState(ShortTermActivityType.MaybeCar, theTime);
            }
            break;
        case Run:
            if (activityState.getActivityType() != RoundedActivityType.Run) {
                return new LowConfidenceTypeState(ShortTermActivityType.MayRun, theTime);
            }
            break;
        case Bicycle:
            if (activityState.getActivityType() != RoundedActivityType.Bicycle) {
                return new LowConfidenceTypeState(ShortTermActivityType.MaybeBicycle, theTime);
            }
            break;
        case Walk:
            if (activityState.getActivityType() != RoundedActivityType.Walk) {
                return new LowConfidenceTypeState(ShortTermActivityType.MayWalk, theTime);
            }
            break;
        // Only the six confirmed specific types may be held by this class; Moving, Stay and the
        // tentative types reach this branch and throw.
        default:
            throw new IllegalArgumentException("Should not reach here.");
        }
        return this;
    }
}
