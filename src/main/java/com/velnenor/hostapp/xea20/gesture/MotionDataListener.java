/*
 * Receives each raw sensor sample that GestureController.notifySensorData forwards.
 */
package com.velnenor.hostapp.xea20.gesture;

import com.velnenor.gesture.GestureSample;

public interface MotionDataListener {

    public void onSensorData(GestureSample sample);
}
