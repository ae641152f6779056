/*
 * Relays battery events through the package-private inner listener. These are level changes for
 * the left and right sides plus charger connect and disconnect, each logged at debug level before
 * it reaches the subclass.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.BatteryListener;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A listener to receive data regarding the battery on the accessory.
 */
public abstract class SdicBatteryStateListener implements BatteryListener {

    private static final Class<SdicBatteryStateListener> LOG_TAG = SdicBatteryStateListener.class;

    /**
     * The field is final and built with the instance, so each wrapper hands out one fixed inner
     * listener for its whole life.
     */
    final BatteryListener sdicListener = new BatteryListener() {

        @Override
        public void onBatteryLevelChanged(int leftLevel, int rightLevel) {
            HostAppLog.d(LOG_TAG, "onBatteryLevelChanged: leftLevel=" + leftLevel +
                    ", rightLevel=" + rightLevel);

            SdicBatteryStateListener.this.onBatteryLevelChanged(leftLevel, rightLevel);
        }

        @Override
        public void onChargerConnected() {
            HostAppLog.d(LOG_TAG, "onChargerConnected");

            SdicBatteryStateListener.this.onChargerConnected();
        }

        @Override
        public void onChargerDisconnected() {
            HostAppLog.d(LOG_TAG, "onChargerDisconnected");

            SdicBatteryStateListener.this.onChargerDisconnected();
        }
    };
}
