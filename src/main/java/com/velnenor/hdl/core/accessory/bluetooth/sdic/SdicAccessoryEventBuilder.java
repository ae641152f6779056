/*
 * Builds values of type T for each kind of SDIC event; the implementation reaches every
 * SdicAccessoryConnectionFactory through SdicAccessoryFactory.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.device.ActivityType;
import com.velnenor.device.GestureType;
import com.velnenor.device.RecognitionState;
import com.velnenor.device.TouchAction;

public interface SdicAccessoryEventBuilder<T> {
    T buildGestureDetectedEvent(GestureType gestureType);

    T buildUserActionDetectedEvent(TouchAction action);

    /**
     * Takes the right charge first, the reverse of BatteryLevelChangedEvent's constructor, which
     * takes the left level first.
     */
    T buildBatteryLevelChangedEvent(int chargeRight, int chargeLeft);

    T buildActivityDetectedEvent(ActivityType type);

    T buildActivityRecognitionStateChangedEvent(RecognitionState recognitionState);

    T buildChargerConnectionChangedEvent(boolean chargerConnected);
}
