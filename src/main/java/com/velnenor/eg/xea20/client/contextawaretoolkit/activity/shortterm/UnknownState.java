/*
 * Starting and fallback state, entered on the first call and after timeouts. It has no timeout
 * checks of its own, because it extends the base class directly rather than BaseKnownState.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityType;

public class UnknownState extends ShortTermActivityState {
    public UnknownState(long startTime) {
        super(ShortTermActivityType.Unknown, startTime);
    }

    @Override
    public ShortTermActivityState nextState(RoundedActivityState activityState, long theTime) {
        // Any Stay goes to StayState and any moving type goes to MovingState immediately. Only
        // Unknown keeps this state.
        if (activityState.getActivityType() == RoundedActivityType.Unknown) {
            return this;
        }
        if (activityState.getActivityType() == RoundedActivityType.Stay) {
            return new StayState(theTime);
        }
        return new MovingState(theTime);
    }
}
