package com.draratro.context.scf2.core.types;

/**
 * A position with its accuracy radius in meters.
 */
public class Coordinate {

    private static final double EARTH_RADIUS_METER = 6371000.0;

    private final double mLatitude;

    private final double mLongitude;

    private final double mAccuracyMeter;

    public Coordinate(double latitude, double longitude, double accuracyMeter) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAccuracyMeter = accuracyMeter;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAccuracyMeter() {
        return mAccuracyMeter;
    }

    /**
     * @param other another position
     * @return the great-circle distance to it in meters
     */
    public double distanceMeterTo(Coordinate other) {
        double lat1 = Math.toRadians(mLatitude);
        double lat2 = Math.toRadians(other.mLatitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.mLongitude - mLongitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METER * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    @Override
    public String toString() {
        return "{latitude:" + mLatitude + ",longitude:" + mLongitude + ",accuracy:" + mAccuracyMeter + "}";
    }
}
