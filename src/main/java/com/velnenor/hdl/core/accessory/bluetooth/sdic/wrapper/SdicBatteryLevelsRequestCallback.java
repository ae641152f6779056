/*
 * Receives a battery level reply. The inner callback logs the result code with the left and right
 * levels, then passes all three to onGetBatteryLevels, which the concrete subclass must supply.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.BatteryLevelListener2;
import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Listener for receiving the battery levels of the accessory.
 */
public abstract class SdicBatteryLevelsRequestCallback implements BatteryLevelListener2 {

    private static final Class<SdicBatteryLevelsRequestCallback> LOG_TAG = SdicBatteryLevelsRequestCallback.class;

    final BatteryLevelListener2 sdicCallback = new BatteryLevelListener2() {

        @Override
        public void onGetBatteryLevels(ResultCode result, int leftLevel, int rightLevel) {
            // The levels are logged as plain ints with no range check.
            HostAppLog.d(LOG_TAG, "onGetBatteryLevels: result=" + result + ", leftLevel=" + leftLevel +
                    ", rightLevel=" + rightLevel);

            SdicBatteryLevelsRequestCallback.this.onGetBatteryLevels(result, leftLevel, rightLevel);
        }
    };
}
