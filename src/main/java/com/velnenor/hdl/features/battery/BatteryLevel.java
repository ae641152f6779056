package com.velnenor.hdl.features.battery;

/**
 * Immutable pair of levels, each either -1 or a multiple of 10 from 0 to 100.
 */
public class BatteryLevel {
    public final int master;
    public final int slave;

    /**
     * Round input parameters up to the next multiple of 10.
     * BatteryController.BATTERY_LEVEL_UNKNOWN will be set as is.
     * Others, 0         -> 0
     *         1-10      -> 10
     *         11-20     -> 20
     * @param master Master battery level by percent. [0 -- 100]. -1 means unknown.
     * @param slave  Slave battery level by percent. [0 -- 100]. -1 means unknown.
     */
    public BatteryLevel(int master, int slave) {
        if (master == BatteryController.BATTERY_LEVEL_UNKNOWN) {
            this.master = master;
        } else {
            // Ceiling to a multiple of ten: 0 stays 0, 1 becomes 10, 95 becomes 100. Values below
            // -1 are not clamped here; -5 becomes 0 because integer division truncates.
            this.master = (((master + 10) - 1) / 10) * 10;
        }
        if (slave == BatteryController.BATTERY_LEVEL_UNKNOWN) {
            this.slave = slave;
        } else {
            this.slave = (((slave + 10) - 1) / 10) * 10;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatteryLevel)) {
            return false;
        }
        BatteryLevel level = (BatteryLevel)o;
        if (master != level.master) {
            return false;
        }
        return slave == level.slave;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        // Compares and hashes the rounded values, so 51 and 60 give equal levels.
        int result = PRIME + master;
        result = result * PRIME + slave;
        return result;
    }
}
