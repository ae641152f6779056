package com.draratro.context.scf2.core.types;

import com.draratro.context.scf2.core.enums.ActualLocationFlag;

/**
 * One location sample of the user.
 */
public class Location {

    private final Timestamp mTimestamp;

    private final Coordinate mCoordinate;

    private final ActualLocationFlag mActualLocationFlag;

    public Location(long timestampMillis, int timezoneOffsetMillis, double latitude, double longitude,
            double accuracyMeter, int integerActualLocationFlag) {
        mTimestamp = new Timestamp(timestampMillis, timezoneOffsetMillis);
        mCoordinate = new Coordinate(latitude, longitude, accuracyMeter);
        mActualLocationFlag = ActualLocationFlag.fromInt(integerActualLocationFlag);
    }

    public Timestamp getTimestamp() {
        return mTimestamp;
    }

    public Coordinate getCoordinate() {
        return mCoordinate;
    }

    public ActualLocationFlag getActualLocationFlag() {
        return mActualLocationFlag;
    }

    @Override
    public String toString() {
        return "{timestamp:" + mTimestamp + ",coordinate:" + mCoordinate + ",actual:" + mActualLocationFlag + "}";
    }
}
