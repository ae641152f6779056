package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

import android.content.Context;

import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;

import java.util.List;
import java.util.Map;

/**
 * Xea20 specific location awareness: follows the geofence event history of the home and workplace
 * places through {@link LocationContextDetectionClient}, works out the transition with
 * {@link LocationAwareness} and hands it to the platform's {@link GeofenceService}, whose
 * listeners (the geofence module) turn it into context events.
 */
public class Xea20LocationAwarenessClient {

    private static final Class CLASS_TAG = Xea20LocationAwarenessClient.class;

    private final Platform mPlatform;
    private final LocationContextDetectionClient mLocationContextDetectionClient;
    private final LocationAwareness mLocationAwareness = new LocationAwareness();

    private final LocationContextDetectionClient.LocationContextDetectionClientListener mListener =
            new LocationContextDetectionClient.LocationContextDetectionClientListener() {
                @Override
                public void onLocationEventHistoryChanged(List<LocationEvent> locationEvents,
                        LatLngAcc currentLocation, Map<String, Geofence> geofences) {
                    EgfwLog.d(CLASS_TAG, "onLocationEventHistoryChanged: " + locationEvents);
                    // A new entry was added by a geofence callback: confirmed when it came from a
                    // real transition.
                    boolean confirmed = !locationEvents.isEmpty()
                            && locationEvents.get(locationEvents.size() - 1)
                            .isFiredByLocationTransition();
                    notifyGeofencing(locationEvents, confirmed);
                }

                @Override
                public void onReceiveLocationEventHistory(List<LocationEvent> locationEvents) {
                    EgfwLog.d(CLASS_TAG, "onReceiveLocationEventHistory: " + locationEvents);
                    // The stored history answered on start only restores the current state.
                    notifyGeofencing(locationEvents, false);
                }
            };

    /**
     * @param context  Context.
     * @param platform the platform holding the GeofenceService.
     */
    public Xea20LocationAwarenessClient(Context context, Platform platform) {
        mPlatform = platform;
        mLocationContextDetectionClient = new LocationContextDetectionClient(context);
    }

    /**
     * Starts the location context detection and follows its history.
     */
    public void start() {
        EgfwLog.d(CLASS_TAG, "start");
        mLocationContextDetectionClient.registerListener(mListener);
        mLocationContextDetectionClient.start();
    }

    /**
     * Stops the location context detection.
     */
    public void stop() {
        EgfwLog.d(CLASS_TAG, "stop");
        mLocationContextDetectionClient.stop();
        mLocationContextDetectionClient.unregisterListener(mListener);
    }

    private void notifyGeofencing(List<LocationEvent> locationEvents, boolean confirmed) {
        if (locationEvents == null || locationEvents.isEmpty()) {
            return;
        }
        String locationType;
        String transitionType;
        String movingType;
        TransitionType type = mLocationAwareness.detectTransitionType(locationEvents);
        switch (type) {
            case EnterHome:
                locationType = GeofenceService.LOCATION_TYPE_HOME;
                transitionType = GeofenceService.TRANSITION_TYPE_ENTER;
                movingType = GeofenceService.MOVING_TYPE_NOT_MOVING;
                break;
            case EnterHomeFromWorkplace:
                locationType = GeofenceService.LOCATION_TYPE_HOME;
                transitionType = GeofenceService.TRANSITION_TYPE_ENTER;
                movingType = GeofenceService.MOVING_TYPE_WORKPLACE_TO_HOME;
                break;
            case ExitHome:
                locationType = GeofenceService.LOCATION_TYPE_HOME;
                transitionType = GeofenceService.TRANSITION_TYPE_EXIT;
                movingType = GeofenceService.MOVING_TYPE_MOVING;
                break;
            case ExitHomeToGoWorkplace:
                locationType = GeofenceService.LOCATION_TYPE_HOME;
                transitionType = GeofenceService.TRANSITION_TYPE_EXIT;
                movingType = GeofenceService.MOVING_TYPE_HOME_TO_WORKPLACE;
                break;
            case EnterWorkplace:
                locationType = GeofenceService.LOCATION_TYPE_WORKPLACE;
                transitionType = GeofenceService.TRANSITION_TYPE_ENTER;
                movingType = GeofenceService.MOVING_TYPE_NOT_MOVING;
                break;
            case EnterWorkplaceFromHome:
                locationType = GeofenceService.LOCATION_TYPE_WORKPLACE;
                transitionType = GeofenceService.TRANSITION_TYPE_ENTER;
                movingType = GeofenceService.MOVING_TYPE_HOME_TO_WORKPLACE;
                break;
            case ExitWorkplace:
                locationType = GeofenceService.LOCATION_TYPE_WORKPLACE;
                transitionType = GeofenceService.TRANSITION_TYPE_EXIT;
                movingType = GeofenceService.MOVING_TYPE_MOVING;
                break;
            case ExitWorkplaceToGoHome:
                locationType = GeofenceService.LOCATION_TYPE_WORKPLACE;
                transitionType = GeofenceService.TRANSITION_TYPE_EXIT;
                movingType = GeofenceService.MOVING_TYPE_WORKPLACE_TO_HOME;
                break;
            default:
                // No transition, but a stay seen in the latest entry still tells where the user is.
                LocationEvent.Type latest =
                        locationEvents.get(locationEvents.size() - 1).getLocationEventType();
                if (latest == LocationEvent.Type.StayAtHome) {
                    locationType = GeofenceService.LOCATION_TYPE_HOME;
                } else if (latest == LocationEvent.Type.StayAtWorkplace) {
                    locationType = GeofenceService.LOCATION_TYPE_WORKPLACE;
                } else {
                    EgfwLog.d(CLASS_TAG, "no location context to send");
                    return;
                }
                transitionType = GeofenceService.TRANSITION_TYPE_DWELL;
                movingType = GeofenceService.MOVING_TYPE_NOT_MOVING;
                break;
        }

        GeofenceService geofenceService;
        try {
            geofenceService = mPlatform.findService(GeofenceService.class);
        } catch (PlatformException e) {
            EgfwLog.e(CLASS_TAG, "GeofenceService not found", e);
            return;
        }
        EgfwLog.i(CLASS_TAG, "sendGeofencing: " + type + " -> " + locationType + " "
                + transitionType + " " + movingType + " " + confirmed);
        // GeofenceServiceImpl takes the transition type second and the moving type third.
        geofenceService.sendGeofencing(locationType, transitionType, movingType, confirmed);
    }
}
