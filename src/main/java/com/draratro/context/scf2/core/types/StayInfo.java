package com.draratro.context.scf2.core.types;

/**
 * One stay of the user at a learned place.
 */
public class StayInfo {

    private final int mPlaceId;

    private final Timestamp mStart;

    private final Timestamp mEnd;

    public StayInfo(int placeId, Timestamp start, Timestamp end) {
        mPlaceId = placeId;
        mStart = start;
        mEnd = end;
    }

    @Override
    public String toString() {
        return "{placeId:" + mPlaceId + ",start:" + mStart + ",end:" + mEnd + "}";
    }
}
