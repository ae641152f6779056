/*
 * Immutable snapshot of battery level, scale, charging state and plug type. The level becomes a
 * percentage only when it is in range. The nested Charging and Plugged enums each pair a constant
 * with an int code, and fromInt finds the constant by a linear scan of values().
 */
package com.draratro.csx.sagent.util.battery;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ReflectiveObject;

/**
 * Battery level, charging state and plug type of the device.
 * 
 * see Intent.ACTION_BATTERY_CHANGED
 * 
 */
public class BatteryStatus extends ReflectiveObject implements Transportable {

    private final Charging mCharging;

    private final Plugged mPlugged;

    private final int mScale;

    public static final int INVALID_LEVEL = -1;

    private final int mLevel;

    public static final int INVALID_SCALE = -1;

    public BatteryStatus(int level, int scale, Charging charging, Plugged plugged) {
        mScale = scale;
        mLevel = level;
        mCharging = charging;
        mPlugged = plugged;
    }

    public Charging getCharging() {
        return mCharging;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * this method return battery remaining percentage, or 0 if the level is not valid.
     */
    public float getPercentage() {
        if (!isValidLevel()) {
            // Out-of-range readings give 0 rather than a negative value or a division by a zero
            // scale.
            return 0;
        }
        // Example: level 50 with scale 200 gives 50 * 100 / 200 = 25.0. The 100f makes the
        // division floating point.
        return mLevel * 100f / mScale;
    }

    public Plugged getPlugged() {
        return mPlugged;
    }

    public int getScale() {
        return mScale;
    }

    public boolean isPlugged() {
        // Any value other than NONE counts as plugged, including UNKNOWN and null.
        return Plugged.NONE != mPlugged;
    }

    public boolean isValidLevel() {
        // Example: level 0 with scale 1 is valid. Scale 0, level -1 (INVALID_LEVEL), or level 101
        // with scale 100 are not.
        return (mLevel >= 0 && mScale >= 1) && mLevel <= mScale;
    }

    public enum Charging implements Transportable {

        UNKNOWN(0x00),

        CHARGING(0x01),

        DISCHARGING(0x02),

        NOT_CHARGING(0x03),

        FULL(0x04);

        private int mValue;

        private Charging(int value) {
            mValue = value;
        }

        /**
         * Returns null, not UNKNOWN, for a code with no constant, such as 5.
         */
        public static Charging fromInt(int value) {
            for (Charging code : values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum Plugged implements Transportable {

        NONE(0x00),

        AC(0x01),

        USB(0x02),

        UNKNOWN(0x03);

        private int mValue;

        private Plugged(int value) {
            mValue = value;
        }

        /**
         * Same lookup as Charging.fromInt: a code such as 4 returns null.
         */
        public static Plugged fromInt(int value) {
            for (Plugged code : values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }
}
