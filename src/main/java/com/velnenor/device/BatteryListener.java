/*
 * Callbacks for battery level changes and for the charger being connected or disconnected.
 */
package com.velnenor.device;

public interface BatteryListener {

    void onBatteryLevelChanged(int pPrimaryBatteryLevel, int pSecondaryBatteryLevel);

    void onChargerConnected();

    void onChargerDisconnected();
}
