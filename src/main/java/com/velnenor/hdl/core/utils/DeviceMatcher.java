package com.velnenor.hdl.core.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Helper class which matches remote devices given device UUID and/or name.
 */
public class DeviceMatcher {
    private static final Class<?> LOG_TAG = DeviceMatcher.class;

    private final UUID mDeviceUUID;
    private final String[] mKnownDeviceNames;

    /**
     * Creates a device matcher which matches String names for multi HW.
     *
     * @param deviceUUID UUID to match
     * @param knownDeviceNames Device names to match
     */
    public DeviceMatcher(UUID deviceUUID, String... knownDeviceNames) {
        mDeviceUUID = deviceUUID;
        mKnownDeviceNames = knownDeviceNames;
    }

    /**
     * Creates a device matcher which matches String names for multi HW. UUID matching is disabled.
     *
     * @param knownDeviceNames Device names to match
     */
    public DeviceMatcher(String... knownDeviceNames) {
        mDeviceUUID = null;
        mKnownDeviceNames = knownDeviceNames;
    }

    /**
     * Matches the BluetoothDevice and returns if this device is known or not.
     *
     * @param device BluetoothDevice to match
     *
     * @return True if device is known
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean match(BluetoothDevice device) {
        HostAppLog.d(LOG_TAG, "match");

        // The UUID is checked first; a UUID mismatch still falls through to the name check.
        if (mDeviceUUID != null) {
            // getUuids() may return null when no service UUIDs are cached for the device.
            ParcelUuid[] uuids = device.getUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    UUID foundId = uuid.getUuid();
                    HostAppLog.d(LOG_TAG, "uuid: %s", foundId.toString());
                    // compareTo returning 0 means the same 128-bit value.
                    if (mDeviceUUID.compareTo(foundId) == 0) {
                        HostAppLog.d(LOG_TAG, "UUID match!");
                        return true;
                    }
                }
            }
        } else {
            HostAppLog.d(LOG_TAG, "UUID was not set therefore UUID check is skipped");
        }

        // Names compare case-insensitively; a null name or an empty name list never matches.
        String deviceName = device.getName();
        if (deviceName != null) {
            for (String knownName : mKnownDeviceNames) {
                if (deviceName.equalsIgnoreCase(knownName)) {
                    HostAppLog.d(LOG_TAG, "Name match!");
                    return true;
                }
            }
        }

        HostAppLog.d(LOG_TAG, "No match");
        return false;
    }

    /**
     * Matches a device name and returns if this device is known or not.
     *
     * @param deviceName Name of device
     *
     * @return True if device is known
     */
    public boolean match(String deviceName) {
        HostAppLog.d(LOG_TAG, "match");

        // Same name rule as match(BluetoothDevice), with no UUID check; a null name never matches.
        if (deviceName != null) {
            for (String knownDeviceName : mKnownDeviceNames) {
                if (deviceName.equalsIgnoreCase(knownDeviceName)) {
                    HostAppLog.d(LOG_TAG, "Name match!");
                    return true;
                }
            }
        }
        return false;
    }
}
