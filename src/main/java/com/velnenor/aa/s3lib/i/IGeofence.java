/*
 * A task interface for geofencing. Its controller lets callers set geofences and read the current
 * event state for each accuracy class. The callbacks report entered and exited events as maps, and
 * availability changes for an accuracy class. Every operation and callback takes an AccuracyClass,
 * so each class is handled separately.
 */
package com.velnenor.aa.s3lib.i;

import com.velnenor.aa.s3lib.S3Task;

import java.util.Collection;
import java.util.Map;

import org.json.JSONException;

public interface IGeofence extends S3Task.Interface {
    abstract class Controller extends S3Task.Controller {
        public abstract void setGeofence(AccuracyClass ac, Collection<? extends Geofence> geofence);
        public abstract Map<String, GeofenceEvent> getCurrentState(AccuracyClass ac);
    }

    public enum AccuracyClass {Raw, Filtered, Verify, _KatsusanSpecial};
    public enum Availability {Available, AccuracyClassChanged, Degraded, NotAvailable};

    void onGeofenceEvent(
            S3Task.Adapter adapter,
            AccuracyClass ac,
            Map<String, ? extends GeofenceEvent> entered,
            Map<String, ? extends GeofenceEvent> exited)
                    throws JSONException;
    void onGeofenceAvailabilityChanged(
            S3Task.Adapter adapter,
            AccuracyClass ac,
            String location,
            Availability stat)
                    throws JSONException;
}
