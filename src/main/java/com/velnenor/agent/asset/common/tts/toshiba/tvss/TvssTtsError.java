package com.velnenor.agent.asset.common.tts.toshiba.tvss;

/**
 * TvssTts error codes with translated names.
 *
 */
public enum TvssTtsError {

    /**
     * Operation failed.
     */
    FAILED(-1),

    /**
     * The string length is not valid.
     */
    LENGTH(-2),

    /**
     * The string is not valid phonetic text.
     */
    INVALIDPTXT(-3),

    /**
     * An overflow occurred.
     */
    OVERFLOW(-4),

    /**
     * The string is illegal.
     */
    INVSTR(-5),

    /**
     * The value is out of range or otherwise illegal.
     */
    INVVAL(-6),

    /**
     * Cannot call this method when prepare is not yet successfully called.
     */
    INVCALL(-7),

    /**
     * Cannot read/write user's personal dictionary.
     */
    HDDERR(-8),

    /**
     * Found a conflict between word sets.
     */
    DICCONFLICT(-9),

    /**
     * No dictionary data.
     */
    NOINFOOBJ(-10),

    /**
     * Found an illegal tag.
     */
    INVTAG(-11),

    /**
     * One or more illegal/not supported keys used in parameter settings.
     */
    INVKEY(-101),

    /**
     * Out of memory.
     */
    OUT_OF_MEMORY(-1001),

    /**
     * The specified file is not found.
     */
    FILE_NOT_FOUND(-1002),

    /**
     * Failed to create a file.
     */
    FILE_CREATE_FAILED(-1003),

    /**
     * The specified file is too large to load.
     */
    FILE_TOO_LARGE(-1004),

    /**
     * Failed to read a file.
     */
    FILE_READ_FAILED(-1005),

    /**
     * Failed to write a file.
     */
    FILE_WRITE_FAILED(-1006),

    /**
     * Failed to get the size of the generated save data.
     */
    GET_SIZE_OF_OBJ_FAILED(-1007),

    /**
     * Failed to generate save data from the internal dictionary.
     */
    GENERATE_OBJ_FAILED(-1008),

    /**
     * The character encoding is not supported.
     */
    UNSUPPORTED_ENCODING(-1009);

    /**
     * Holds the native error code; every entry's value is unique, so fromCode's linear search
     * finds at most one match.
     */
    private final int mValue;

    private TvssTtsError(int value) {
        mValue = value;
    }

    /**
     * Maps a native code to its constant by scanning all values; with about twenty entries the
     * cost is negligible.
     */
    public static TvssTtsError fromCode(int code) {
        for (TvssTtsError error : values()) {
            if (error.mValue == code) {
                return error;
            }
        }
        // Reached for 0 and 1 too, since success and continue have no entry; callers must only
        // pass failure codes.
        throw new IllegalArgumentException();
    }
}
