package com.draratro.context.scf2.core.enums;

/**
 * Kind of a learned place; the numbers are the integer place types the S3 library passes.
 */
public enum PlaceType {
    Unknown(-1),
    Other(0),
    Home(1),
    Work(2);

    private final int mValue;

    PlaceType(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * @param value an integer place type
     * @return its place type, {@link #Unknown} for a number that names none
     */
    public static PlaceType fromInt(int value) {
        for (PlaceType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return Unknown;
    }
}
