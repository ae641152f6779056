package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Stands in for Google Play services' {@code SettingsApi}: checks the phone's location settings.
 */
public interface SettingsApi {

    /**
     * Checks whether the location settings satisfy the request.
     *
     * @param client a client of the location services
     * @param request the requests to satisfy
     * @return the result, with a resolution when the user has to turn location on
     */
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request);
}
