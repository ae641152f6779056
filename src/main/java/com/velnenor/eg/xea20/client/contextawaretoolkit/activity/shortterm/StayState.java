/*
 * A stationary state that lasts while rounded input is Unknown or Stay. Any other known type
 * switches at once to MovingState starting at theTime.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.shortterm;

import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityState;
import com.velnenor.eg.xea20.client.contextawaretoolkit.activity.rounded.RoundedActivityType;

public class StayState extends BaseKnownState {
    public StayState(long startTime) {
        super(ShortTermActivityType.Stay, startTime);
    }

    @Override
    protected ShortTermActivityState nextStateOnKnownState(RoundedActivityState activityState,
            long theTime) {
        if (activityState.getActivityType() == RoundedActivityType.Unknown) {
            return this;
        }
        if (activityState.getActivityType() == RoundedActivityType.Stay) {
            return this;
        }
        // No duration check applies here; the delay is added later, when MovingState waits before
        // committing.
        return new MovingState(theTime);
    }
}
