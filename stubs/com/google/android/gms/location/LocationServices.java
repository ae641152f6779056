package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * Stands in for Google Play services' {@code LocationServices}: hands out the fused location and
 * geofencing clients, which work from the platform's location manager, and the client-based
 * settings check and last location.
 */
public final class LocationServices {

    /** The location services, for a {@link GoogleApiClient}. */
    public static final Api<Void> API = new Api<>("LocationServices.API");

    /**
     * Checks the settings against the platform: satisfied while location is on; otherwise the
     * result carries the system's location settings screen as its resolution.
     */
    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                LocationSettingsRequest request) {
            Context context = client.getContext();
            LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Status status;
            if (manager != null && manager.isLocationEnabled()) {
                status = Status.RESULT_SUCCESS;
            } else {
                PendingIntent settings = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        PendingIntent.FLAG_IMMUTABLE);
                status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, settings);
            }
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    };

    /** The last known location through a client, as the fused location client reads it. */
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            Task<Location> task = getFusedLocationProviderClient(client.getContext())
                    .getLastLocation();
            try {
                return task.getResult();
            } catch (RuntimeException e) {
                return null;
            }
        }
    };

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
