/*
 * Two confirmation styles, each paired with a numeric code and a text name, with lookups from
 * either one back to the constant.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ConfirmType implements Transportable {
    NORMAL(0, "normal"), SIMPLE(1, "simple");

    /**
     * Scans values() in order and returns null for an unknown code. For example, fromInt(2) gives
     * null.
     */
    public static ConfirmType fromInt(final int value) {
        for (final ConfirmType confirmType : values()) {
            if (confirmType.mValue == value) {
                return confirmType;
            }
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive, so "simple" gives SIMPLE while "Simple" or null gives
     * null.
     */
    public static ConfirmType fromName(final String name) {
        for (final ConfirmType confirmType : values()) {
            if (confirmType.mName.equals(name)) {
                return confirmType;
            }
        }
        return null;
    }

    private int mValue;

    private String mName;

    ConfirmType(final int value, final String name) {
        mValue = value;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
