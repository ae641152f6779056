package com.velnenor.hostapp.xea20.gesture;

/**
 * Class to receive gesture detection start/stop request
 */
public interface GestureDetectRequestListener {

    /**
     * Called gesture detection request is dispatched.
     * @param isStart true: start gesture detection, false: stop gesture detection.
     * @param opeType operation type of gesture detection.
     */
    public void onRequestGestureDetect(boolean isStart, GestureController.OperationType opeType);
}
