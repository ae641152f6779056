package com.draratro.csx.sagent.client.dialog;

import com.draratro.csx.sagent.util.common.DialogType;

/**
 * Dialog type enumeration, adding an automatic type to the values of {@link DialogType}.
 */
public enum DialogType2 {
	/** automatic determined */
    AUTO(-1, "auto"),
    /** full display */
    FULL_DISP(DialogType.FULL_DISP.getValue(), DialogType.FULL_DISP.getName()),
    /** tiny display */
    TINY_DISP(DialogType.TINY_DISP.getValue(), DialogType.TINY_DISP.getName()),
    /** no display */
    NO_DISP(DialogType.NO_DISP.getValue(), DialogType.NO_DISP.getName()),
    /** no display of AIZU */
    NO_DISP_A3(DialogType.NO_DISP_A3.getValue(), DialogType.NO_DISP_A3.getName()),
    /** tiny display of AIZU */
    TINY_DISP_AIZU(DialogType.TINY_DISP_AIZU.getValue(), DialogType.TINY_DISP_AIZU.getName());

    /**
     * AUTO has code -1; every other code and name is copied from the matching DialogType constant.
     */
    private int mValue;
    private String mName;

    DialogType2(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Get dialog type.
     * @param value Dialog type value.
     * @return The dialog type. The dialog type is {@link DialogType2#AUTO} if the value is invalid.
     */
    public static DialogType2 fromValue(int value) {
        // The first constant with a matching code wins, and AUTO is checked first; a code that
        // matches nothing also yields AUTO.
        for (DialogType2 type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return AUTO;
    }

    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }
}
