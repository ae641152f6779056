/*
 * Delivers recognized gestures: the inner listener logs each GestureType and forwards it to the
 * subclass's onGestureDetected.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.GestureListener2;
import com.velnenor.device.GestureType;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A listener used to receive gesture recognition events.
 */
public abstract class SdicGestureListener implements GestureListener2 {

    private static final Class<SdicGestureListener> LOG_TAG = SdicGestureListener.class;

    /**
     * Package-private, so only code in this wrapper package can reach it and register it.
     */
    final GestureListener2 sdicListener = new GestureListener2() {

        @Override
        public void onGestureDetected(GestureType gestureType) {
            HostAppLog.d(LOG_TAG, "onGestureDetected: type=" + gestureType);

            SdicGestureListener.this.onGestureDetected(gestureType);
        }
    };
}
