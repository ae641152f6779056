package com.draratro.context.scf2.core.types;

import com.draratro.context.scf2.core.enums.PlaceType;

/**
 * A learned place: where it is, what kind it is, and how long and how often the user stayed.
 */
public class PlaceInfo {

    private final int mPlaceId;

    private final Coordinate mCoordinate;

    private final PlaceType mPlaceType;

    private final long mDurationMillis;

    private final int mNumberOfStays;

    public PlaceInfo(int placeId, Coordinate coordinate, PlaceType placeType, long durationMillis, int numberOfStays) {
        mPlaceId = placeId;
        mCoordinate = coordinate;
        mPlaceType = placeType;
        mDurationMillis = durationMillis;
        mNumberOfStays = numberOfStays;
    }

    public int getPlaceId() {
        return mPlaceId;
    }

    public Coordinate getCoordinate() {
        return mCoordinate;
    }

    public PlaceType getPlaceType() {
        return mPlaceType;
    }

    public long getDurationMillis() {
        return mDurationMillis;
    }

    public int getNumberOfStays() {
        return mNumberOfStays;
    }

    @Override
    public String toString() {
        return "{placeId:" + mPlaceId + ",coordinate:" + mCoordinate + ",placeType:" + mPlaceType
                + ",duration:" + mDurationMillis + ",numberOfStays:" + mNumberOfStays + "}";
    }
}
