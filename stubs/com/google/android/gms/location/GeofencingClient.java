package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Stands in for Google Play services' {@code GeofencingClient}. The geofences are watched in this
 * process by {@link GeofenceMonitor} against the fixes the platform's location manager reports.
 */
public class GeofencingClient {

    private final Context mContext;

    GeofencingClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts watching the request's geofences; each transition is sent to the intent as a
     * {@link GeofencingEvent}. A geofence with an id already watched replaces it.
     *
     * @param request the geofences and initial trigger
     * @param pendingIntent the intent sent on transitions
     * @return the completed task; failed if location permission is denied
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        final Task<Void> task = new Task<>();
        try {
            GeofenceMonitor.get(mContext).add(request, pendingIntent);
            task.setResult(null);
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task;
    }

    /**
     * Stops watching the geofences with the given ids.
     *
     * @param geofenceRequestIds the ids
     * @return the completed task
     */
    public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
        final Task<Void> task = new Task<>();
        GeofenceMonitor.get(mContext).remove(geofenceRequestIds);
        task.setResult(null);
        return task;
    }
}
