package com.draratro.csx.sagent.util.result;

/**
 * Result code
 * 
 */
public enum ResultCode {
    /**
     * Succeed
     */
    SUCCESS(1),
    /**
     * Failed because of being early
     */
    FAILED_TOO_EARLY(2),
    /**
     * Failed because of being late
     */
    FAILED_TOO_LATE(3),
    /**
     * Failed because of a conflict.
     */
    FAILED_CONFLICT(4),
    /**
     * Failed because it is full.
     */
    FAILED_FULL(5);

    /**
     * Numeric form of each constant; fromCode matches against this value, so codes must stay
     * unique.
     */
    private int code;

    private ResultCode(final int code) {
        this.code = code;
    }

    /**
     * @param code
     * @return ResultCode for the given code, or null if there is none
     */
    public static ResultCode fromCode(final int code) {
        // Linear search over the five constants; a code outside 1..5 falls through to null.
        for (final ResultCode c : ResultCode.values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        return null;
    }

    public int getCode() {
        return this.code;
    }

}
