/*
 * Receives gesture events from GestureController: each detected gesture with its operation and
 * sub-type, plus detection state changes.
 */
package com.velnenor.hostapp.xea20.gesture;

public interface GestureListener {

    public void onGestureDetected(GestureController.OperationType opeType,
            GestureController.GestureType gestureType, GestureController.GestureType subType);

    public void onGestureDetectionStateChanged(GestureController.OperationType opeType);
}
