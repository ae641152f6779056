/*
 * Mirrors the geofence service's current location type into LocationController as HOME, WORKPLACE
 * or OTHER. enable waits for the platform to be created, then fetches GeofenceService, applies its
 * current type once and listens for geofence events. Each event rereads the current type instead
 * of using the event's own arguments. disable resets the place to OTHER and removes the listener.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.location.LocationController;

public class LocationFeatureBridge implements AccessoryFeatureBridge {
    private final static Class<LocationFeatureBridge> LOG_TAG = LocationFeatureBridge.class;

    private final LocationController mLocationController;
    private final EgfwClientController mEgfwClientController;
    /**
     * Stays null until the platform-created callback runs, which is why both the listener and
     * disable check it.
     */
    private GeofenceService mGeofenceService;

    private final GeofenceService.GeofenceListener mGeofenceListener =
            new GeofenceService.GeofenceListener() {
                @Override
                public void onGeofencing(String geofenceId, String transition, String geofencename,
                        long timestamp, boolean isVerified) {
                    if (mGeofenceService != null) {
                        // The event's id, transition and name are ignored, and only the service's
                        // current type decides the place.
                        String locationType = mGeofenceService.getCurrentLocationType();
                        LocationController.PlaceType placeType = locationType2PlaceType(locationType);
                        HostAppLog.d(LOG_TAG, "onGeofencing: " + placeType);
                        mLocationController.setPlaceType(placeType);
                    }
                }
            };

    public LocationFeatureBridge(LocationController locationController, EgfwClientController egfwClientController) {
        mLocationController = locationController;
        mEgfwClientController = egfwClientController;
    }

    /**
     * "UNKNOWN" and any unlisted string map to OTHER, while "HOME" maps to HOME. A null argument
     * makes the string switch throw NullPointerException.
     */
    private LocationController.PlaceType locationType2PlaceType(String locationType) {
        switch (locationType) {
            case "HOME":
                return LocationController.PlaceType.HOME;
            case "WORKPLACE":
                return LocationController.PlaceType.WORKPLACE;

            case "UNKNOWN":
            default:
                return LocationController.PlaceType.OTHER;
        }
    }

    @Override
    public void disable() {
        // The reset to OTHER happens even when the service was never obtained.
        mLocationController.setPlaceType(LocationController.PlaceType.OTHER);

        if (mGeofenceService != null) {
            mGeofenceService.unregisterListener(mGeofenceListener);
        }
    }

    @Override
    public void enable() {
        // Service lookup and listener registration are deferred until the platform reports that it
        // has been created.
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {

            @Override
            public void onCreated() {
                mGeofenceService = mEgfwClientController.findRegisteredPlatformService(GeofenceService.class);
                String locationType = mGeofenceService.getCurrentLocationType();
                mLocationController.setPlaceType(locationType2PlaceType(locationType));

                mGeofenceService.registerListener(mGeofenceListener);
            }
        });
    }
}
