/*
 * Decides whether firmware should be updated from the master, slave and bundled version strings.
 * Versions are dot-separated with at least three parts; a non-digit final character in the third
 * part marks debug firmware and forces an update, otherwise the parts are packed into one int and
 * compared.
 */
package com.velnenor.hdl.features.fota.util;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.regex.Pattern;

public class FotaVersionChecker {
    private final static Class<FotaVersionChecker> LOG_TAG = FotaVersionChecker.class;
    private static final int MAJOR_INDEX = 0;
    private static final int MINOR_INDEX = 1;
    private static final int SUB_MINOR_INDEX = 2;

    private FotaVersionChecker() {
    }

    public static boolean needsUpdateFirmware(String master, String slave, String bundled) {
        HostAppLog.d(LOG_TAG, "isNewFirmwareVersion: version=[%1s], bundled=[%2s])", master,
                bundled);
        boolean newFw = false;
        // Any null gives false, and differing master and slave give true before the bundled
        // version is parsed.
        if (master == null || slave == null || bundled == null) {
            HostAppLog.w(LOG_TAG, "master or slave or bundled is null");
            return false;
        }
        else if (!master.equals(slave)) {
            HostAppLog.w(LOG_TAG, "Update firmware since it of master and slave are different");
            return true;
        }

        String[] bundledInfo = bundled.split("\\.");
        String[] currentVersion = master.split("\\.");

        if (isDebugFirmware(currentVersion[SUB_MINOR_INDEX])
                || isDebugFirmware(bundledInfo[SUB_MINOR_INDEX])) {
            HostAppLog.d(LOG_TAG, "Debug firmware version");
            newFw = true;
        }
        else if (isNewFirmwareInBundled(bundledInfo, currentVersion)) {
            newFw = true;
        }
        return newFw;
    }

    private static boolean isNewFirmwareInBundled(String[] bundledInfo, String[] currentVersion) {
        int[] bundledInfoArrayInt = toIntegerArray(bundledInfo);
        int[] currentVersionArrayInt = toIntegerArray(currentVersion);
        // Major goes to bits 24 and up, minor to bits 16 to 23, sub-minor to the low bits: 1.2.3
        // becomes 16777216 + 131072 + 3 = 16908291, so 1.3.0 beats 1.2.9.
        int bundledInfoVersion = (bundledInfoArrayInt[MAJOR_INDEX] << 24)
                | (bundledInfoArrayInt[MINOR_INDEX] << 16)
                | bundledInfoArrayInt[SUB_MINOR_INDEX];
        int currentVersionVersion = (currentVersionArrayInt[MAJOR_INDEX] << 24)
                | (currentVersionArrayInt[MINOR_INDEX] << 16)
                | currentVersionArrayInt[SUB_MINOR_INDEX];

        return bundledInfoVersion > currentVersionVersion;
    }

    /**
     * Every part is parsed, even beyond the third, so each must be a decimal integer or parseInt
     * throws NumberFormatException.
     */
    private static int[] toIntegerArray(String[] fotaVersionSplit) {
        int[] versionInts = new int[fotaVersionSplit.length];
        for (int j = 0; j < fotaVersionSplit.length; ++j) {
            versionInts[j] = Integer.parseInt(fotaVersionSplit[j]);
        }
        return versionInts;
    }

    private static boolean isDebugFirmware(String version) {
        // Matches when the last character is not a digit: "5a" counts as debug, "15" does not, and
        // an empty part does not match.
        Pattern pattern = Pattern.compile("[^0-9]$");
        return pattern.matcher(version).find();
    }
}
