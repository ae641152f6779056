package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play services' {@code LocationSettingsRequest}: the location requests
 * whose settings are to be checked.
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> mRequests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        mRequests = requests;
    }

    /**
     * Collects the requests of a settings check.
     */
    public static final class Builder {

        private final List<LocationRequest> mRequests = new ArrayList<>();

        private boolean mAlwaysShow;

        /**
         * Adds a request to check.
         *
         * @param request the request
         * @return this builder
         */
        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        /**
         * Sets whether the dialog asking to change the location settings is always shown.
         *
         * @param show true to always show it
         * @return this builder
         */
        public Builder setAlwaysShow(boolean show) {
            mAlwaysShow = show;
            return this;
        }

        /**
         * Builds the settings request.
         *
         * @return the settings request
         */
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(mRequests));
        }
    }
}
