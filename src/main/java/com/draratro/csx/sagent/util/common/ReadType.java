/*
 * Two read settings, each tagged with an integer ID, with a lookup from the ID back to the
 * constant.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ReadType implements Transportable {
    READ_ON(0), READ_OFF(1);

    /**
     * Unlike the other lookups in this package, an unknown ID falls back to READ_OFF instead of
     * null. For example, valueOf(5) gives READ_OFF.
     */
    public static ReadType valueOf(final int value) {
        ReadType readType = READ_OFF;
        for (final ReadType type : ReadType.values()) {
            if (type.mId == value) {
                readType = type;
                break;
            }
        }
        return readType;
    }

    private final int mId;

    ReadType(final int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
