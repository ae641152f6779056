/*
 * One-shot callback that delivers a result code with the primary and secondary battery levels.
 */
package com.velnenor.device;

public interface BatteryLevelListener2 {

    void onGetBatteryLevels(ResultCode pResultCode, int pPrimaryBatteryLevel, int pSecondaryBatteryLevel);
}
