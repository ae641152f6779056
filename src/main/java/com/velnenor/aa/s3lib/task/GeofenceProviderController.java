/*
 * Forwards a client task's geofence calls to the GeofenceProviderTask that configured this
 * controller, passing the client task id and logging each call at Trace level. configure must run
 * before any other method. The parent is held weakly, so once the task has been collected every
 * forwarded call throws IllegalStateException. Every method is synchronized on the controller, so
 * configure cannot interleave with a forwarded call.
 */
package com.velnenor.aa.s3lib.task;

import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.LogLevel;
import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.Geofence;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.aa.s3lib.i.IGeofence;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * APIs which are provided toward {@link GeofenceProviderTask}.
 *
 * @see GeofenceProviderTask
 */
abstract class GeofenceProviderController extends S3Task.Controller {

    /**
     * Weak, so the controller does not keep its provider task alive.
     */
    private WeakReference<GeofenceProviderTask<?>> parent;
    private String clientTask;

    synchronized void configure(GeofenceProviderTask<?> parent, String clientTask) {
        this.parent = new WeakReference<GeofenceProviderTask<?>>(parent);
        this.clientTask = clientTask;
    }

    synchronized IGeofence.Availability getAvailability(String accuracyClass) {
        // Logged before the parent is resolved, so the trace line appears even when the call then
        // fails.
        this.log(LogLevel.Trace, this.clientTask, "getAvailability", "key = " + accuracyClass);
        GeofenceProviderTask<?> p = this.parent.get();
        if(p == null) {
            throw new IllegalStateException();
        }
        return p.getAvailability(this.getAdapter(), this.clientTask, accuracyClass);
    }

    synchronized Map<String, GeofenceEvent> getCurrentState() {
        this.log(LogLevel.Trace, this.clientTask, "getCurrentState", "");
        GeofenceProviderTask<?> p = this.parent.get();
        if(p == null) {
            throw new IllegalStateException();
        }
        return p.getCurrentState(this.getAdapter(), this.clientTask);
    }

    synchronized void setGeofence(Map<String, ? extends Geofence> fences) {
        this.log(LogLevel.Trace, this.clientTask, "setGeofence",
                fences == null ? "null" : JsonUtils.toJSONObject(fences).toString());
        GeofenceProviderTask<?> p = this.parent.get();
        if(p == null) {
            throw new IllegalStateException();
        }
        p.setGeofence(this.getAdapter(), this.clientTask, fences);
    }
}
