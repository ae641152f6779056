package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

/**
 * Stands in for Google Play services' {@code FusedLocationProviderClient}: the last known location
 * comes from the platform's {@link LocationManager}, the newest fix among its providers.
 */
public class FusedLocationProviderClient {

    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Returns a task holding the last known location, or null if none is known.
     *
     * @return the completed task
     */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        final Task<Location> task = new Task<>();
        try {
            final LocationManager manager =
                    (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    final Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
            task.setResult(best);
        } catch (SecurityException e) {
            task.setException(e);
        }
        return task;
    }
}
