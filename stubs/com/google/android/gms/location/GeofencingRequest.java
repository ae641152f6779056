package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play services' {@code GeofencingRequest}: the geofences to add and which
 * transitions to report for where the device already is.
 */
public final class GeofencingRequest {

    /** Report an enter transition when the device is already inside. */
    public static final int INITIAL_TRIGGER_ENTER = 1;

    /** Report an exit transition when the device is already outside. */
    public static final int INITIAL_TRIGGER_EXIT = 2;

    /** Report a dwell transition when the device is already inside. */
    public static final int INITIAL_TRIGGER_DWELL = 4;

    final List<Geofence> mGeofences;

    final int mInitialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        mGeofences = geofences;
        mInitialTrigger = initialTrigger;
    }

    /**
     * Collects the geofences of a request.
     */
    public static final class Builder {

        private final List<Geofence> mGeofences = new ArrayList<>();

        private int mInitialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

        /**
         * Adds a geofence built by {@link Geofence.Builder}.
         *
         * @param geofence the geofence
         * @return this builder
         */
        public Builder addGeofence(Geofence geofence) {
            mGeofences.add(geofence);
            return this;
        }

        /**
         * Sets the initial trigger, a mask of the {@code INITIAL_TRIGGER_*} values.
         *
         * @param initialTrigger the mask
         * @return this builder
         */
        public Builder setInitialTrigger(int initialTrigger) {
            mInitialTrigger = initialTrigger;
            return this;
        }

        /**
         * Builds the request.
         *
         * @return the request
         * @throws IllegalArgumentException if no geofence was added
         */
        public GeofencingRequest build() {
            if (mGeofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(new ArrayList<>(mGeofences), mInitialTrigger);
        }
    }
}
