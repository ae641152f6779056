/*
 * Replays an ordered event history, oldest first and latest last, through a small state machine,
 * then classifies the last step from the final two states. A stay event always jumps to Home or
 * Workplace. Any other event turns Home into LeaveHome and Workplace into LeaveWorkplace. Only the
 * final transition is reported; earlier steps are just replayed to reach it.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

import java.util.List;

/**
 * Detect location transition type from FIFO history.
 */
public class LocationAwareness {

    protected enum State {
        Init, Home, Workplace, LeaveHome, LeaveWorkplace
    }

    /**
     * Detect transition type from FIFO history.
     */
    public TransitionType detectTransitionType(List<LocationEvent> locationEvents) {
        if (null == locationEvents || locationEvents.size() == 0) {
            return TransitionType.Unknown;
        }

        // The latest event's raw type is kept, because the Leave states alone cannot show whether
        // the move was toward the other place.
        LocationEvent latestEvent = locationEvents.get(locationEvents.size() - 1);
        State prevPrevState = State.Init;
        State prevState = State.Init;
        // Example: StayAtHome then MovingFromHomeToWorkplace gives Init→Home→LeaveHome, so
        // prevPrevState is Home and the result is ExitHomeToGoWorkplace.
        for (LocationEvent event : locationEvents) {
            State nextState = createNextState(prevState, event.getLocationEventType());
            prevPrevState = prevState;
            prevState = nextState;
        }

        // A repeated stay, such as Home followed by Home, matches no branch and gives Unknown, so
        // staying put reports no transition.
        if (prevState == State.Home && (prevPrevState == State.LeaveWorkplace || prevPrevState == State.Workplace)) {
            return TransitionType.EnterHomeFromWorkplace;
        } else if (prevState == State.Home && prevPrevState == State.LeaveHome) {
            return TransitionType.EnterHome;
        } else if (prevState == State.Workplace && (prevPrevState == State.LeaveHome || prevPrevState == State.Home)) {
            return TransitionType.EnterWorkplaceFromHome;
        } else if (prevState == State.Workplace && prevPrevState == State.LeaveWorkplace) {
            return TransitionType.EnterWorkplace;
        } else if (prevState == State.LeaveHome && prevPrevState == State.Home) {
            if (latestEvent.getLocationEventType() == LocationEvent.Type.MovingFromHomeToWorkplace) {
                return TransitionType.ExitHomeToGoWorkplace;
            } else {
                return TransitionType.ExitHome;
            }
        } else if (prevState == State.LeaveWorkplace && prevPrevState == State.Workplace) {
            if (latestEvent.getLocationEventType() == LocationEvent.Type.MovingFromWorkplaceToHome) {
                return TransitionType.ExitWorkplaceToGoHome;
            } else {
                return TransitionType.ExitWorkplace;
            }
        } else {
            return TransitionType.Unknown;
        }
    }

    /**
     * From Init, non-stay events keep the machine in Init, so moves before the first stay never
     * yield a Leave state.
     */
    protected State createNextState(State currentState, LocationEvent.Type newLocationEventType) {
        if (newLocationEventType == LocationEvent.Type.StayAtHome) {
            return State.Home;
        } else if (newLocationEventType == LocationEvent.Type.StayAtWorkplace) {
            return State.Workplace;
        } else {
            switch (currentState) {
                case Init:
                    return State.Init;
                case Home:
                case LeaveHome:
                    return State.LeaveHome;
                case Workplace:
                case LeaveWorkplace:
                    return State.LeaveWorkplace;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }
}
