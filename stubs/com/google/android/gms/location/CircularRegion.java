package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

/**
 * The geofence that {@link Geofence.Builder} builds in the Play services stand-in: a circle with
 * its expiry and the transitions it reports.
 */
final class CircularRegion implements Geofence {

    final String mRequestId;

    final double mLatitude;

    final double mLongitude;

    final float mRadius;

    /** Elapsed-realtime millisecond at which the geofence expires; -1 for never. */
    final long mExpirationTime;

    final int mTransitionTypes;

    CircularRegion(String requestId, double latitude, double longitude, float radius,
            long expirationTime, int transitionTypes) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationTime = expirationTime;
        mTransitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    boolean isExpired() {
        return mExpirationTime >= 0 && SystemClock.elapsedRealtime() >= mExpirationTime;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(),
                location.getLongitude(), distance);
        return distance[0] <= mRadius;
    }
}
