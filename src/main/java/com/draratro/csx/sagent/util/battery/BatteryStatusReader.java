/*
 * Reads the current battery state from the system's sticky battery-changed broadcast and maps the
 * Android codes onto BatteryStatus values. readStatus gathers the raw extras and passes the status
 * and plug codes to toCharging and toPlugged, which are public and can be used on their own.
 */
package com.draratro.csx.sagent.util.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.draratro.csx.sagent.common.util.common.BaseContext;
import com.draratro.csx.sagent.common.util.AppContextWrapper;

public final class BatteryStatusReader {
    public static BatteryStatus readStatus(BaseContext context) {
        Context nativeContext = AppContextWrapper.unwrap(context);
        // Registering a null receiver registers nothing. It only returns the latest sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryInfoIntent = nativeContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // If the level and scale extras are missing, the defaults 0 and 100 give a valid level of
        // 0 percent.
        int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int plugged = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 100/*dummy default, maps to NONE*/);

        BatteryStatus.Charging charging = toCharging(status);
        BatteryStatus.Plugged plug = toPlugged(plugged);

        return new BatteryStatus(level, scale, charging, plug);
    }

    public static BatteryStatus.Charging toCharging(int val) {
        // Starts at UNKNOWN, so BATTERY_STATUS_UNKNOWN and any unlisted code both map to UNKNOWN.
        BatteryStatus.Charging ret = BatteryStatus.Charging.UNKNOWN;
        switch (val) {
        case BatteryManager.BATTERY_STATUS_UNKNOWN:
            break;
        case BatteryManager.BATTERY_STATUS_CHARGING:
            ret = BatteryStatus.Charging.CHARGING;
            break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
            ret = BatteryStatus.Charging.DISCHARGING;
            break;
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            ret = BatteryStatus.Charging.NOT_CHARGING;
            break;
        case BatteryManager.BATTERY_STATUS_FULL:
            ret = BatteryStatus.Charging.FULL;
            break;
        }
        return ret;
    }

    public static BatteryStatus.Plugged toPlugged(int val) {
        // Any code other than AC or USB, including readStatus's default of 100, maps to NONE,
        // never to UNKNOWN.
        BatteryStatus.Plugged ret = BatteryStatus.Plugged.NONE;
        switch (val) {
        case BatteryManager.BATTERY_PLUGGED_AC:
            ret = BatteryStatus.Plugged.AC;
            break;
        case BatteryManager.BATTERY_PLUGGED_USB:
            ret = BatteryStatus.Plugged.USB;
            break;
        }
        return ret;
    }

}
