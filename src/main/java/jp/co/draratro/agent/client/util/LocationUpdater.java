package jp.co.draratro.agent.client.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Refreshes the device's location before the agent asks for location-dependent answers (weather,
 * summary info): one location fix is requested from the network provider, or from GPS when the
 * network provider is off, so the last known location the recipes read is current. Nothing is
 * requested without a location permission.
 */
public final class LocationUpdater {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocationUpdater.class);

    private LocationUpdater() {
    }

    /**
     * Requests one location fix.
     *
     * @param context a context
     */
    @SuppressLint("MissingPermission")
    public static void updateLocation(final Context context) {
        final Context appContext = context.getApplicationContext();
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            LOGGER.debug("updateLocation() no location permission");
            return;
        }
        final LocationManager locationManager =
                (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        final String provider;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            LOGGER.debug("updateLocation() no location provider enabled");
            return;
        }
        LOGGER.debug("updateLocation() provider={}", provider);
        locationManager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                LOGGER.debug("updateLocation() location updated");
            }
        }, Looper.getMainLooper());
    }
}
