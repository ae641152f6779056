/*
 * Keeps the latest battery level and the charging and low-battery flags. Each update is stored in
 * a field and then sent to the matching notifier, which passes it to registered listeners. Battery
 * levels are clamped to -1..100 and rounded up to tens before they are stored.
 */
package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.StickyChangeNotifier;

public class BatteryController {

    public static final String FEATURE_NAME = "hostapp_feature_battery";

    /**
     * Bounds of the battery level in percent; -1 means unknown.
     */
    public static final int BATTERY_LEVEL_UNKNOWN = -1;
    public static final int BATTERY_LEVEL_FULL = 100;
    /**
     * Both sides are unknown. The constructor stores and publishes this value.
     */
    public static final BatteryLevel DEFAULT_BATTERY_LEVEL =
            new BatteryLevel(BATTERY_LEVEL_UNKNOWN, BATTERY_LEVEL_UNKNOWN);

    private final ChangeNotifier<BatteryLevel> mBatteryLevelNotifier =
            new StickyChangeNotifier<>();
    private final ChangeNotifier<Boolean> mChargerConnectionNotifier =
            new StickyChangeNotifier<>();
    private final ChangeNotifier<Boolean> mLowBatteryNotifier =
            new StickyChangeNotifier<>();

    /**
     * Starts as DEFAULT_BATTERY_LEVEL. updateBatteryLevel replaces it with a new object and never
     * changes it in place.
     */
    private BatteryLevel mBatteryLevel;
    /**
     * Both flags start false.
     */
    private boolean mIsCharging;
    private boolean mIsLowBattery;

    public BatteryController() {
        mBatteryLevel = DEFAULT_BATTERY_LEVEL;
        // Only the level notifier gets a starting value. The charger and low-battery notifiers
        // receive nothing until setCharging or setLowBattery is called.
        mBatteryLevelNotifier.notifyChange(DEFAULT_BATTERY_LEVEL);
    }

    public BatteryLevel getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean isCharging() {
        return mIsCharging;
    }

    public boolean isLowBattery() {
        return mIsLowBattery;
    }

    public void registerBatteryLevelListener(BatteryLevelListener listener) {
        mBatteryLevelNotifier.addListener(listener);
    }

    public void registerChargerConnectionListener(ChargerConnectionListener listener) {
        mChargerConnectionNotifier.addListener(listener);
    }

    public void registerLowBatteryListener(LowBatteryListener listener) {
        mLowBatteryNotifier.addListener(listener);
    }

    public void setCharging(boolean connected) {
        mIsCharging = connected;
        mChargerConnectionNotifier.notifyChange(connected);
    }

    public void setLowBattery(boolean isLowBattery) {
        mIsLowBattery = isLowBattery;
        mLowBatteryNotifier.notifyChange(isLowBattery);
    }

    public void unregisterBatteryLevelListener(BatteryLevelListener listener) {
        mBatteryLevelNotifier.removeListener(listener);
    }

    public void unregisterChargerConnectionListener(ChargerConnectionListener listener) {
        mChargerConnectionNotifier.removeListener(listener);
    }

    public void unregisterLowBatteryListener(LowBatteryListener listener) {
        mLowBatteryNotifier.removeListener(listener);
    }

    /**
     * Clamps each side into -1..100, then rebuilds the value through the BatteryLevel constructor,
     * which rounds up to a multiple of ten. Example: new BatteryLevel(-25, 105) already holds -10
     * and 110. Clamping gives -1 and 100, and the rebuild keeps -1 as unknown and 100 as 100. A
     * null argument throws NullPointerException.
     */
    public void updateBatteryLevel(BatteryLevel batteryLevel) {
        int masterBattery = batteryLevel.master;
        if (masterBattery < BATTERY_LEVEL_UNKNOWN) {
            masterBattery = BATTERY_LEVEL_UNKNOWN;
        } else if (masterBattery > BATTERY_LEVEL_FULL) {
            masterBattery = BATTERY_LEVEL_FULL;
        }
        int slaveBattery = batteryLevel.slave;
        if (slaveBattery < BATTERY_LEVEL_UNKNOWN) {
            slaveBattery = BATTERY_LEVEL_UNKNOWN;
        } else if (slaveBattery > BATTERY_LEVEL_FULL) {
            slaveBattery = BATTERY_LEVEL_FULL;
        }

        mBatteryLevel = new BatteryLevel(masterBattery, slaveBattery);
        // The notifier is called on every update, even when the new level equals the previous one.
        mBatteryLevelNotifier.notifyChange(mBatteryLevel);
    }
}
