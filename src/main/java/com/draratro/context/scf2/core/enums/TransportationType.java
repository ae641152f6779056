package com.draratro.context.scf2.core.enums;

/**
 * Estimated movement of the user; the numbers are the integer transportation types the S3
 * library reads.
 */
public enum TransportationType {
    NotMoving(-1),
    Other(0),
    GoingToWork(1),
    LeavingWork(2);

    private final int mValue;

    TransportationType(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * @param value an integer transportation type
     * @return its transportation type, {@link #Other} for a number that names none
     */
    public static TransportationType fromInt(int value) {
        for (TransportationType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return Other;
    }
}
