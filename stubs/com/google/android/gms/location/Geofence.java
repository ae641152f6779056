package com.google.android.gms.location;

/**
 * Stands in for Google Play services' {@code Geofence}: a circular region watched by
 * {@link GeofencingClient}, named by its request id.
 */
public interface Geofence {

    /** The device entered the region. */
    int GEOFENCE_TRANSITION_ENTER = 1;

    /** The device left the region. */
    int GEOFENCE_TRANSITION_EXIT = 2;

    /** The device stayed in the region for the loitering delay. */
    int GEOFENCE_TRANSITION_DWELL = 4;

    /**
     * Returns the id given when the geofence was built.
     *
     * @return the request id
     */
    String getRequestId();

    /**
     * Builds a circular geofence.
     */
    final class Builder {

        private String mRequestId;

        private double mLatitude;

        private double mLongitude;

        private float mRadius;

        private long mExpirationDuration = -1L;

        private int mTransitionTypes;

        /**
         * Sets the id reported in events.
         *
         * @param requestId the id
         * @return this builder
         */
        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        /**
         * Sets the centre and radius of the region.
         *
         * @param latitude the latitude in degrees
         * @param longitude the longitude in degrees
         * @param radius the radius in metres
         * @return this builder
         */
        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /**
         * Sets how long the geofence lives; a negative value never expires.
         *
         * @param durationMillis the duration in milliseconds
         * @return this builder
         */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        /**
         * Sets the transitions reported, a mask of the {@code GEOFENCE_TRANSITION_*} values.
         *
         * @param transitionTypes the mask
         * @return this builder
         */
        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        /**
         * Sets how late a transition may be reported, in milliseconds. The stand-in reports each
         * transition on the fix that shows it, so it needs no delay.
         *
         * @param notificationResponsivenessMs the delay
         * @return this builder
         */
        public Builder setNotificationResponsiveness(int notificationResponsivenessMs) {
            return this;
        }

        /**
         * Sets the stay before a dwell transition, in milliseconds. The stand-in reports enter
         * and exit transitions only.
         *
         * @param loiteringDelayMs the delay
         * @return this builder
         */
        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        /**
         * Builds the geofence.
         *
         * @return the geofence
         * @throws IllegalArgumentException if the id or the region is missing
         */
        public Geofence build() {
            if (mRequestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (mRadius <= 0f) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            long expirationTime = mExpirationDuration < 0
                    ? -1L : android.os.SystemClock.elapsedRealtime() + mExpirationDuration;
            return new CircularRegion(mRequestId, mLatitude, mLongitude, mRadius, expirationTime,
                    mTransitionTypes);
        }
    }
}
