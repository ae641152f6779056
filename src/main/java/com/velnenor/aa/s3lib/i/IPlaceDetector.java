/*
 * A task interface for place detection. Its controller adds or removes requests by key for given
 * place types and lists the detected places. The callback reports places added and deleted.
 */
package com.velnenor.aa.s3lib.i;

import com.velnenor.aa.s3lib.S3Task;

import java.util.Collection;

import org.json.JSONException;

public interface IPlaceDetector extends S3Task.Interface {
    abstract class Controller extends S3Task.Controller {
        public abstract void addRequest(String key, int flags, Geofence.PlaceType[] placeTypes);
        public abstract void removeRequest(String key);
        public abstract Collection<DetectedPlace> getDetectedPlaces();
    }

    void onPlaceDetected(S3Task.Adapter adapter, Collection<? extends DetectedPlace> added, Collection<? extends DetectedPlace> deleted) throws JSONException;
}
