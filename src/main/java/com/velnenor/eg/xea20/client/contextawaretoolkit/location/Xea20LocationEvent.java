package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

import com.velnenor.aa.s3lib.i.GeofenceEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One entry of the geofence event history: the events of the home and workplace geofences that
 * one geofence callback reported together. Stays inside the home (or workplace) geofence are told
 * first; otherwise the route the detector estimated gives the moving type.
 */
public class Xea20LocationEvent implements LocationEvent {

    /** Geofence events of this entry; each carries the place key of its geofence. */
    private final List<GeofenceEvent> mGeofenceEvents;

    /**
     * @param geofenceEvents the events of one geofence callback
     */
    public Xea20LocationEvent(List<GeofenceEvent> geofenceEvents) {
        mGeofenceEvents = Collections.unmodifiableList(new ArrayList<>(geofenceEvents));
    }

    /**
     * An event fired on registration, restart, resume or as the last stay has an initial firing
     * cause; only events without one come from a real transition.
     */
    @Override
    public boolean isFiredByLocationTransition() {
        for (GeofenceEvent event : mGeofenceEvents) {
            if (event.getInitialFiringCause() != null) {
                return false;
            }
        }
        return !mGeofenceEvents.isEmpty();
    }

    @Override
    public Type getLocationEventType() {
        for (GeofenceEvent event : mGeofenceEvents) {
            if (event.getState() != GeofenceEvent.State.Inner) {
                continue;
            }
            if (LocationContextDetectionTask.PLACE_KEY_HOME.equals(event.getKey())) {
                return Type.StayAtHome;
            }
            if (LocationContextDetectionTask.PLACE_KEY_WORKPLACE.equals(event.getKey())) {
                return Type.StayAtWorkplace;
            }
        }
        for (GeofenceEvent event : mGeofenceEvents) {
            if (event.getRouteEstimation() == GeofenceEvent.RouteEstimation.HomeToWorkplace) {
                return Type.MovingFromHomeToWorkplace;
            }
            if (event.getRouteEstimation() == GeofenceEvent.RouteEstimation.WorkplaceToHome) {
                return Type.MovingFromWorkplaceToHome;
            }
        }
        return Type.Other;
    }

    @Override
    public String toString() {
        return "Xea20LocationEvent{" + getLocationEventType() + ", " + mGeofenceEvents + "}";
    }
}
