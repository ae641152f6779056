/*
 * Five dialog display modes, each paired with a numeric code and a text name, with lookups from
 * either one back to the constant.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum DialogType implements Transportable {
    FULL_DISP(0, "fullDsp"),
    TINY_DISP(1, "tinyDsp"),
    NO_DISP(2, "noDisp"),
    NO_DISP_A3(3, "noDispA3"),
    TINY_DISP_AIZU(4, "tinyDispAizu");

    /**
     * Returns null for any code outside 0 to 4. IntentHelper.getDialogType passes that null on to
     * its caller.
     */
    public static DialogType fromInt(final int value) {
        for (final DialogType dialogType : values()) {
            if (dialogType.mValue == value) {
                return dialogType;
            }
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive. For example, "noDisp" gives NO_DISP, but "NoDisp" or
     * null gives null.
     */
    public static DialogType fromName(final String name) {
        for (final DialogType dialogType : values()) {
            if (dialogType.mName.equals(name)) {
                return dialogType;
            }
        }
        return null;
    }

    private int mValue;

    private String mName;

    DialogType(final int value, final String name) {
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
