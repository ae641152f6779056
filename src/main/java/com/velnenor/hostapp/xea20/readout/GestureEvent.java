/*
 * A readout event for a gesture, typed Gesture. It carries the operation type, the gesture type
 * and the raw gesture type, all taken from GestureController.
 */
package com.velnenor.hostapp.xea20.readout;

import com.velnenor.hostapp.xea20.gesture.GestureController;

public class GestureEvent extends ReadoutEvent {
    /**
     * Request notification for gesture action.
     */
    public GestureEvent(GestureController.OperationType opeType, GestureController.GestureType gestureType,
            GestureController.GestureType rawGestureType) {
        super(Types.Gesture);
        mOpeType = opeType;
        mGestureType = gestureType;
        mRawGestureType = rawGestureType;
    }

    public GestureController.OperationType mOpeType;
    public GestureController.GestureType mGestureType;
    /**
     * Kept next to mGestureType, so receivers can tell the detected gesture apart from the one
     * that was passed on.
     */
    public GestureController.GestureType mRawGestureType;
}
