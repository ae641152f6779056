/*
 * Defines string constants for location, moving and transition types, plus a listener interface
 * for geofence events. sendGeofencing takes the same three type strings and confirmation flag that
 * onGeofencing delivers, and the getters expose the current location type, moving type and
 * residence time.
 */
package com.velnenor.eg.xea20.pfservice.geofence;

public interface GeofenceService {
    // GeofencingType.
    String LOCATION_TYPE_UNKNOWN = "UNKNOWN";
    String LOCATION_TYPE_HOME = "HOME";
    String LOCATION_TYPE_WORKPLACE = "WORKPLACE";

    /**
     * LOCATION_TYPE_UNKNOWN and MOVING_TYPE_UNKNOWN share the value "UNKNOWN", so a bare string
     * comparison cannot tell them apart.
     */
    String MOVING_TYPE_UNKNOWN = "UNKNOWN";
    String MOVING_TYPE_MOVING = "MOVING";
    String MOVING_TYPE_NOT_MOVING = "NOT_MOVING";
    String MOVING_TYPE_HOME_TO_WORKPLACE = "HOME_TO_WORKPLACE";
    String MOVING_TYPE_WORKPLACE_TO_HOME = "WORKPLACE_TO_HOME";

    String TRANSITION_TYPE_EXIT = "EXIT";
    String TRANSITION_TYPE_ENTER = "ENTER";
    String TRANSITION_TYPE_DWELL = "DWELL";

    // Listener interface for changing geofencing types.
    interface GeofenceListener {
        void onGeofencing(String locationType,
                          String movingType,
                          String transitionType,
                          long residenceTime,
                          boolean isConfirmed);
    }

    /** Register GeofenceListener to Geofencing platform. */
    void registerListener(GeofenceListener listener);

    /** Unregister GeofenceListener to Geofencing platform. */
    void unregisterListener(GeofenceListener listener);

    String getCurrentLocationType();
    String getMovingType();
    long getResidenceTime();

    void sendGeofencing(String locationType,
                        String movingType,
                        String transitionType,
                        boolean isConfirmed);

    /**
     * Unlike sendGeofencing, takes an explicit residenceTime and has no isConfirmed flag.
     */
    void sendDebugGeofencing(String locationType,
                             String movingType,
                             String transitionType,
                             long residenceTime);
}
