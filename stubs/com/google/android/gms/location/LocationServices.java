package com.google.android.gms.location;

import android.content.Context;

/**
 * Stands in for Google Play services' {@code LocationServices}: hands out the fused location and
 * geofencing clients, which work from the platform's location manager.
 */
public final class LocationServices {

    private LocationServices() {
    }

    /**
     * Returns a fused location client for the context.
     *
     * @param context a context
     * @return the client
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /**
     * Returns a geofencing client for the context.
     *
     * @param context a context
     * @return the client
     */
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
