package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Play services' {@code GeofencingEvent}: reads a transition, or the error,
 * that the stand-in's geofence monitor sent to a geofencing intent.
 */
public final class GeofencingEvent {

    private final int mErrorCode;

    private final int mTransition;

    private final List<Geofence> mGeofences;

    private final Location mLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences, Location location) {
        mErrorCode = errorCode;
        mTransition = transition;
        mGeofences = geofences;
        mLocation = location;
    }

    /**
     * Reads the event an intent carries.
     *
     * @param intent the delivered intent
     * @return the event, or null for a null intent
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(GeofenceMonitor.EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(GeofenceMonitor.EXTRA_TRANSITION, -1);
        Location location = intent.getParcelableExtra(GeofenceMonitor.EXTRA_LOCATION);
        List<Geofence> geofences = null;
        String[] ids = intent.getStringArrayExtra(GeofenceMonitor.EXTRA_IDS);
        if (ids != null) {
            double[] latitudes = intent.getDoubleArrayExtra(GeofenceMonitor.EXTRA_LATITUDES);
            double[] longitudes = intent.getDoubleArrayExtra(GeofenceMonitor.EXTRA_LONGITUDES);
            float[] radii = intent.getFloatArrayExtra(GeofenceMonitor.EXTRA_RADII);
            geofences = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                geofences.add(new CircularRegion(ids[i], latitudes[i], longitudes[i], radii[i],
                        -1L, transition));
            }
        }
        return new GeofencingEvent(errorCode, transition, geofences, location);
    }

    /**
     * Returns whether the event reports an error instead of a transition.
     *
     * @return true for an error event
     */
    public boolean hasError() {
        return mErrorCode != -1;
    }

    /**
     * Returns the error code of an error event.
     *
     * @return the code, or -1
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the transition, one of the {@code Geofence.GEOFENCE_TRANSITION_*} values.
     *
     * @return the transition, or -1 for an error event
     */
    public int getGeofenceTransition() {
        return mTransition;
    }

    /**
     * Returns the geofences the transition concerns.
     *
     * @return the geofences, or null for an error event
     */
    public List<Geofence> getTriggeringGeofences() {
        return mGeofences;
    }

    /**
     * Returns the fix that showed the transition.
     *
     * @return the fix, or null for an error event
     */
    public Location getTriggeringLocation() {
        return mLocation;
    }
}
