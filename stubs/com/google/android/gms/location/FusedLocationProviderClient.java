package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

/**
 * Stands in for Google Play services' {@code FusedLocationProviderClient}. Fixes come from the
 * platform's {@link LocationManager}: the last location is the newest fix among its providers, and
 * an update request is registered with the provider its priority stands for.
 */
public class FusedLocationProviderClient {

    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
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
            final LocationManager manager = locationManager();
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

    /**
     * Registers the intent for fixes of the request's provider; each fix arrives as a
     * {@link LocationResult}. A request for the same intent replaces the earlier one.
     *
     * @param request the priority and interval
     * @param callbackIntent the intent sent with each fix
     * @return the completed task; failed if the provider is missing or permission is denied
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        final Task<Void> task = new Task<>();
        try {
            final LocationManager manager = locationManager();
            manager.removeUpdates(callbackIntent);
            final String provider = providerFor(manager, request.getPriority());
            final long minTime = LocationManager.PASSIVE_PROVIDER.equals(provider)
                    ? request.getFastestInterval() : request.getInterval();
            manager.requestLocationUpdates(provider, minTime, 0f, callbackIntent);
            task.setResult(null);
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task;
    }

    /**
     * Stops the fixes sent to the intent.
     *
     * @param callbackIntent the intent given to {@link #requestLocationUpdates}
     * @return the completed task
     */
    public Task<Void> removeLocationUpdates(PendingIntent callbackIntent) {
        final Task<Void> task = new Task<>();
        try {
            locationManager().removeUpdates(callbackIntent);
            task.setResult(null);
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task;
    }

    /**
     * High accuracy uses GPS when the device has it; balanced and low power use the network
     * provider when present; no power, or a missing provider, falls back to the passive one.
     */
    private static String providerFor(LocationManager manager, int priority) {
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (priority != LocationRequest.PRIORITY_NO_POWER
                && manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return LocationManager.PASSIVE_PROVIDER;
    }
}
