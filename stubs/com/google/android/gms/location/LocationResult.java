package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for Google Play services' {@code LocationResult}: the fixes delivered to a
 * {@code PendingIntent} registered with {@link FusedLocationProviderClient}. The stand-in
 * registers the intent with the platform's {@link LocationManager}, so a result is the fix the
 * platform puts under {@link LocationManager#KEY_LOCATION_CHANGED}.
 */
public final class LocationResult {

    private final List<Location> mLocations;

    private LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    /**
     * Returns whether the intent carries a location result.
     *
     * @param intent the delivered intent
     * @return true if a fix is attached
     */
    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    /**
     * Returns the result the intent carries.
     *
     * @param intent the delivered intent
     * @return the result, or null if the intent carries no fix
     */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        if (location == null) {
            return null;
        }
        return new LocationResult(Collections.singletonList(location));
    }

    /**
     * Returns the fixes, oldest first.
     *
     * @return the fixes
     */
    public List<Location> getLocations() {
        return mLocations;
    }
}
