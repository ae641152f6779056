/*
 * Keeps the latest geofence state and passes geofence events on to registered listeners.
 * sendGeofencing updates the shared location type, moving type and stay start time before
 * notifying, so listeners that read the getters during the callback see the new values.
 * sendDebugGeofencing changes only the location type, only on ENTER, and forwards the caller's
 * residence time with locationChanged set to true.
 */
package com.velnenor.eg.xea20.client.service.geofence;

import com.velnenor.eg.xea20.pfservice.geofence.GeofenceService;

import java.util.HashSet;
import java.util.Set;

public class GeofenceServiceImpl implements GeofenceService {

    /**
     * A HashSet, so registering the same listener twice keeps one entry and it is notified once
     * per event; the order in which listeners are notified is not defined.
     */
    private final Set<GeofenceListener> mListeners = new HashSet<GeofenceListener>();
    private String mCurrentLocationType = "UNKNOWN";
    private String mCurrentMovingType = "UNKNOWN";
    /**
     * Reset only by an ENTER through sendGeofencing, not by a debug ENTER; until the first ENTER,
     * residence counts from construction.
     */
    private long mStayInStartTime = System.currentTimeMillis();


    @Override
    public String getCurrentLocationType() {
        return mCurrentLocationType;
    }

    @Override
    public String getMovingType() {
        return mCurrentMovingType;
    }

    @Override
    public long getResidenceTime() {
        // Example: an ENTER at 1000 ms and a call at 4000 ms give 3000.
        long residenceTime = System.currentTimeMillis() - mStayInStartTime;
        return residenceTime;
    }

    @Override
    public void registerListener(GeofenceListener geofenceListener) {
        mListeners.add(geofenceListener);
    }

    @Override
    public void sendDebugGeofencing(String locationType, String geofencingEventType, String movingType, long residenceTime) {
        switch (geofencingEventType) {
            case "ENTER":
                mCurrentLocationType = locationType;
                break;
            default:
                break;
        }
        for (GeofenceListener listener : mListeners) {
            listener.onGeofencing(locationType, geofencingEventType, movingType, residenceTime, true);
        }
    }

    @Override
    public void sendGeofencing(String locationType, String geofencingEventType, String movingType, boolean locationChanged) {
        // Updated for every event type, including ones that fall to the default branch.
        mCurrentMovingType = movingType;
        switch (geofencingEventType) {
            case "ENTER":
                mCurrentLocationType = locationType;
                mStayInStartTime = System.currentTimeMillis();
                break;
            case "EXIT":
                // EXIT clears the stored type, yet the listeners below still receive the
                // locationType that was passed in.
                mCurrentLocationType = "UNKNOWN";
                break;
            case "DWELL":
                mCurrentLocationType = locationType;
                break;
            default:
                break;
        }
        for (GeofenceListener listener : mListeners) {
            // Computed for each listener after the switch, so on ENTER it is about zero.
            listener.onGeofencing(locationType, geofencingEventType, movingType, getResidenceTime(), locationChanged);
        }
    }

    @Override
    public void unregisterListener(GeofenceListener geofenceListener) {
        mListeners.remove(geofenceListener);
    }

}
