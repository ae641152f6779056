package com.velnenor.hdl.features.deviceinfo.data;

import java.util.Set;

/**
 * Factory class to create instances of DeviceInfo.
 */
public class DeviceInfoFactory {

    /**
     * Creates a new instance of a {@link DeviceInfo} for an unknown device.
     * An unknown device is a device which the HostApp has not identified.
     *
     * @return A new instance of {@link UnknownDeviceInfo}.
     */
    public static UnknownDeviceInfo createDeviceInfoForUnknownDevice() {
        // Its part-version set is empty, so callers can tell it apart by type rather than by
        // content.
        return new UnknownDeviceInfo();
    }

    /**
     * Creates a new instance of a {@link DeviceInfo} for a known device.
     *
     * @param partVersions A Set of part versions.
     * @return An instance of {@link DeviceInfo}.
     */
    public static DeviceInfo createDeviceInfoForKnownDevice(Set<DevicePartVersion> partVersions) {
        // Passes the set through unchanged; null is not rejected here.
        return new DeviceInfo(partVersions);
    }
}
