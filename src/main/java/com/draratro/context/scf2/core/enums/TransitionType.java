package com.draratro.context.scf2.core.enums;

/**
 * Whether a place context marks entering or leaving the place.
 */
public enum TransitionType {
    Unknown(0),
    Enter(1),
    Exit(2);

    private final int mValue;

    TransitionType(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * @param value an integer transition type
     * @return its transition type, {@link #Unknown} for a number that names none
     */
    public static TransitionType fromInt(int value) {
        for (TransitionType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return Unknown;
    }
}
