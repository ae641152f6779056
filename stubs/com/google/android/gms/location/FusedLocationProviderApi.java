package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stands in for Google Play services' {@code FusedLocationProviderApi}: the last known location
 * through a connected client.
 */
public interface FusedLocationProviderApi {

    /**
     * Returns the last known location, or null if none is known or it may not be read.
     *
     * @param client a connected client
     * @return the location
     */
    Location getLastLocation(GoogleApiClient client);
}
