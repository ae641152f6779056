package com.velnenor.hdl.features.deviceinfo.data;

import java.util.Set;

/**
 * Device information holder.
 */
public class DeviceInfo {

    /**
     * Stored as given; callers holding the set can still change it.
     */
    private final Set<DevicePartVersion> mPartVersions;

    public DeviceInfo(Set<DevicePartVersion> partVersions) {
        mPartVersions = partVersions;
    }

    /**
     * Returns the set of part versions.
     *
     * @return The set of part versions.
     */
    public Set<DevicePartVersion> getVersions() {
        return mPartVersions;
    }
}
