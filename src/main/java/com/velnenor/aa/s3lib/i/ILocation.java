/*
 * A task interface for location updates. Its controller returns the last known location, and adds
 * or removes requests by key with flags, an interval in milliseconds and a minimum distance. The
 * callbacks report location changes and availability.
 */
package com.velnenor.aa.s3lib.i;

import android.location.Location;

import com.velnenor.aa.s3lib.S3Task;

import org.json.JSONException;

public interface ILocation extends S3Task.Interface {
    static final String PROVIDER_ACTIVE = "active";
    static final String PROVIDER_GEOFENCE = "geofence";
    static final String PROVIDER_PASSIVE = "passive";

    /**
     * A bit value for addRequest's flags argument.
     */
    static final int FLAG_PASSIVE_ONLY = 1;

    abstract class Controller extends S3Task.Controller {
        public abstract Location getLastKnownLocation(float minTruncationLength);
        public abstract void addRequest(String key, int flags, long intervalInMillis, float minDistance);
        public abstract void removeRequest(String key);
    }

    void onLocationAvailabilityChanged(S3Task.Adapter adapter, boolean availability)
            throws JSONException;
    void onLocationEvent(S3Task.Adapter adapter, Location location)
            throws JSONException;
}
