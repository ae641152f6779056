/*
 * Orders device part versions by name, then by the master firmware version, then by the slave
 * version. Version strings such as "1.2.3a" are checked against a pattern and split into three
 * numbers plus a letter suffix. The numbers are packed into one integer for comparison. Null
 * input, "Unknown" and any string that fails the pattern all parse as 0.0.0. The letter suffix is
 * kept but plays no part in ordering.
 */
package com.velnenor.hostapp.xea20.deviceinfo.data;

import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;

public class Xea20DevicePartVersion extends DevicePartVersion {

    public static final String UNKNOWN_FIRMWARE_VERSION = "Unknown";
    /**
     * The pattern is three dot-separated digit groups followed by optional letters. "1.2.3a"
     * matches, while "1.2", "v1.2.3" and "1.2.3-a" do not.
     */
    public static final String FIRMWARE_VERSION_FORMAT = "^[0-9]+\\.[0-9]+\\.[0-9]+[a-zA-Z]*$";
    public static final String MINIMUM_FIRMWARE_VERSION = "0.0.0";
    public static final int FIRMWARE_VERSION_ELEMENT_COUNT = 3;

    public static final int FIRMWARE_MAJOR_VERSION_OFFSET = 0;
    public static final int FIRMWARE_MINOR_VERSION_OFFSET = 1;
    public static final int FIRMWARE_BUILD_VERSION_OFFSET = 2;
    public static final int FIRMWARE_DETAIL_VERSION_OFFSET = 3;


    /**
     * Create instance of DevicePartVersion
     *
     * @param name : The name of Device
     * @param masterVersion : The version of master.
     * @param slaveVersion : The version of slave.
     */
    public Xea20DevicePartVersion(String name, String masterVersion, String slaveVersion) {
        super(name, masterVersion, slaveVersion);
    }

    /**
     * A class to store firmware version
     */
    private static class FirmwareVersion implements Comparable<FirmwareVersion> {
        public int majorVersion;
        public int minorVersion;
        public int buildVersion;
        public String detailVersion;

        public FirmwareVersion(int major, int minor, int build, String detail) {
            majorVersion = major;
            minorVersion = minor;
            buildVersion = build;
            detailVersion = detail;
        }

        @Override
        public int compareTo(FirmwareVersion another) {
            int lhs = 0;
            // Major is weighted by 1,000,000 and minor by 1,000. For example, 1.2.3 becomes
            // 1002003 and 1.10.0 becomes 1010000, so 1.10.0 sorts after 1.2.3.
            lhs += majorVersion * 1000 * 1000;
            lhs += 0 * 1000;
            lhs += minorVersion * 1000;
            lhs += buildVersion;

            int rhs = 0;
            rhs += another.majorVersion * 1000 * 1000;
            rhs += 0 * 1000;
            rhs += another.minorVersion * 1000;
            rhs += another.buildVersion;
            // Only the sign matters to callers. detailVersion is not used, so "1.2.3a" and
            // "1.2.3b" compare equal.
            return lhs - rhs;
        }
    }

    /**
     * Create FirmwareVersion from version string(e.g. 1.2.3a)
     *
     * @param version : Firmware version string(e.g. 1.2.3a)
     * @return FirmwareVersion instance
     */
    public static FirmwareVersion createFirmwareVersion(String version) {
        // Invalid input falls back to 0.0.0 with a null detail, instead of throwing.
        if (!validateFirmwareVersion(version)) {
            return new FirmwareVersion(0, 0, 0, null);
        }

        // Letters are stripped before splitting. For example, "1.2.3a" becomes "1.2.3" and then
        // ["1","2","3"].
        String[] numArray = version.replaceAll("[a-zA-Z]", "").split("\\.");
        if (numArray.length != FIRMWARE_VERSION_ELEMENT_COUNT) {
            return new FirmwareVersion(0, 0, 0, null);
        }

        // A digit group too large for an int makes parseInt throw NumberFormatException, even
        // though the pattern accepts it.
        int major = Integer.parseInt(numArray[FIRMWARE_MAJOR_VERSION_OFFSET]);
        int minor = Integer.parseInt(numArray[FIRMWARE_MINOR_VERSION_OFFSET]);
        int build = Integer.parseInt(numArray[FIRMWARE_BUILD_VERSION_OFFSET]);
        // This keeps only the letters, so "1.2.3a" gives "a" and "1.2.3" gives an empty string.
        String detail = version.replaceAll("[0-9.]", "");

        return new FirmwareVersion(major, minor, build, detail);
    }

    /**
     * Validate firmware version.
     *
     * @param version : Firmware version string(e.g. 1.2.3a).
     * @return validate result.
     */
    public static boolean validateFirmwareVersion(String version) {
        if (version == null) {
            return false;
        }
        if (version.equals(UNKNOWN_FIRMWARE_VERSION)) {
            return false;
        }

        if (!version.matches(FIRMWARE_VERSION_FORMAT)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(DevicePartVersion another) {
        // A difference in name decides the order before any version is parsed.
        int result = compareString(mName, another.getName());
        if (result != 0) {
            return result;
        }

        // All four version strings are parsed again on every comparison. Unparseable ones count as
        // 0.0.0.
        FirmwareVersion myVer1 = createFirmwareVersion(mMasterVersion);
        FirmwareVersion myVer2 = createFirmwareVersion(mSlaveVersion);
        FirmwareVersion urVer1 = createFirmwareVersion(another.getMasterVersion());
        FirmwareVersion urVer2 = createFirmwareVersion(another.getSlaveVersion());
        result = myVer1.compareTo(urVer1);
        // The slave versions break a tie only when the master versions compare equal.
        if (result == 0) {
            result = myVer2.compareTo(urVer2);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "name=" + mName + ", master=" + mMasterVersion + ", slave=" + mSlaveVersion;
    }
}
