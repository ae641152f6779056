package com.draratro.context.scf2.core.types;

/**
 * A moment: milliseconds since the epoch and the local time zone offset at that moment.
 */
public class Timestamp {

    private final long mTimestampMillis;

    private final int mTimezoneOffsetMillis;

    public Timestamp(long timestampMillis, int timezoneOffsetMillis) {
        mTimestampMillis = timestampMillis;
        mTimezoneOffsetMillis = timezoneOffsetMillis;
    }

    public long getTimestampMillis() {
        return mTimestampMillis;
    }

    public int getTimezoneOffsetMillis() {
        return mTimezoneOffsetMillis;
    }

    @Override
    public String toString() {
        return "{timestamp:" + mTimestampMillis + ",timezoneOffset:" + mTimezoneOffsetMillis + "}";
    }
}
