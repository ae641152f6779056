package com.google.android.gms.common;

import android.content.Context;

/**
 * Stands in for Google Play services' {@code GoogleApiAvailability}. This build has no Play
 * services; the location stand-in works from the platform's location manager, so the services
 * count as available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    /**
     * Returns the shared instance.
     *
     * @return the instance
     */
    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /**
     * Returns whether the services can be used on this device.
     *
     * @param context a context
     * @return {@link ConnectionResult#SUCCESS}
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
