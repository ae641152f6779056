/*
 * Holds a device part's name and its master and slave version strings, and gives them a total
 * order: by name, then master version, then slave version, with null sorting first. equals is
 * defined through compareTo, and hashCode mixes the same three fields, so objects that compare
 * equal also hash equal.
 */
package com.velnenor.hdl.features.deviceinfo.data;

/**
 * Data object holding the name and the master and slave versions of a device part.
 */
public class DevicePartVersion implements Comparable<DevicePartVersion> {

    protected final String mName;

    protected final String mMasterVersion;

    protected final String mSlaveVersion;

    /**
     * Create a DevicePartVersion
     *
     * @param name The name of the device part.
     * @param masterVersion The version of the master.
     * @param slaveVersion The version of the slave.
     */
    public DevicePartVersion(String name, String masterVersion, String slaveVersion) {
        mName = name;
        mMasterVersion = masterVersion;
        mSlaveVersion = slaveVersion;
    }

    /**
     * Null-tolerant comparison: two nulls are equal and null sorts before any string, so (null,
     * "a") gives -1 and ("a", null) gives 1; otherwise natural String order applies.
     */
    protected int compareString(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : -1;
        } else if (rhs == null) {
            return 1;
        }
        return lhs.compareTo(rhs);
    }

    @Override
    public int compareTo(DevicePartVersion another) {
        // The first field that differs decides the result; later fields only break ties.
        int result = compareString(mName, another.mName);
        if (result != 0) {
            return result;
        }
        result = compareString(mMasterVersion, another.mMasterVersion);
        if (result != 0) {
            return result;
        }
        result = compareString(mSlaveVersion, another.mSlaveVersion);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance even when all three fields match.
        if (getClass() != o.getClass()) {
            return false;
        }
        return compareTo((DevicePartVersion) o) == 0;
    }

    public String getMasterVersion() {
        return mMasterVersion;
    }

    public String getName() {
        return mName;
    }

    public String getSlaveVersion() {
        return mSlaveVersion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // Null fields contribute 0, and the fields are the ones compareTo uses, keeping hashCode
        // consistent with equals.
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mMasterVersion == null) ? 0 : mMasterVersion.hashCode());
        result = prime * result + ((mSlaveVersion == null) ? 0 : mSlaveVersion.hashCode());
        return result;
    }
}
