package com.velnenor.hdl.features.deviceinfo.data;

import java.util.TreeSet;

/**
 * Device information holder for an unknown device.
 */
public class UnknownDeviceInfo extends DeviceInfo {

    /**
     * Creates a new instance of {@link UnknownDeviceInfo}.
     */
    public UnknownDeviceInfo() {
        // A TreeSet keeps parts ordered by compareTo and drops duplicates.
        super(new TreeSet<DevicePartVersion>());
    }
}
