package com.draratro.context.scf2.core.types;

import com.draratro.context.scf2.core.enums.PlaceType;
import com.draratro.context.scf2.core.enums.TransitionType;

/**
 * The user entering or leaving a place at a moment.
 */
public class PlaceContext {

    private final Timestamp mTimestamp;

    private final Coordinate mCoordinate;

    private final int mPlaceId;

    private final PlaceType mPlaceType;

    private final TransitionType mTransitionType;

    private final String mPlaceTag;

    public PlaceContext(Timestamp timestamp, Coordinate coordinate, int placeId, PlaceType placeType,
            TransitionType transitionType, String placeTag) {
        mTimestamp = timestamp;
        mCoordinate = coordinate;
        mPlaceId = placeId;
        mPlaceType = placeType;
        mTransitionType = transitionType;
        mPlaceTag = placeTag;
    }

    public PlaceContext(long timestampMillis, int timezoneOffsetMillis, double latitude, double longitude,
            double accuracyMeter, int placeId, int integerPlaceType, int integerTransitionType, String placeTag) {
        this(new Timestamp(timestampMillis, timezoneOffsetMillis), new Coordinate(latitude, longitude, accuracyMeter),
                placeId, PlaceType.fromInt(integerPlaceType), TransitionType.fromInt(integerTransitionType), placeTag);
    }

    public Timestamp getTimestamp() {
        return mTimestamp;
    }

    public Coordinate getCoordinate() {
        return mCoordinate;
    }

    public PlaceType getPlaceType() {
        return mPlaceType;
    }

    public TransitionType getTransitionType() {
        return mTransitionType;
    }

    @Override
    public String toString() {
        return "{timestamp:" + mTimestamp + ",coordinate:" + mCoordinate + ",placeId:" + mPlaceId + ",placeType:"
                + mPlaceType + ",transitionType:" + mTransitionType + ",placeTag:" + mPlaceTag + "}";
    }
}
