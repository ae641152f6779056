package com.draratro.context.scf2.core.enums;

/**
 * Whether a location was actually measured (1) or derived (0).
 */
public enum ActualLocationFlag {
    NotActually(0),
    Actually(1);

    private final int mValue;

    ActualLocationFlag(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * @param value an integer flag
     * @return {@link #Actually} for 1, else {@link #NotActually}
     */
    public static ActualLocationFlag fromInt(int value) {
        return value == Actually.mValue ? Actually : NotActually;
    }
}
