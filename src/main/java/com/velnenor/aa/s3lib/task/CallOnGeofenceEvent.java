/*
 * Collects the geofence events for one client task and delivers them in a single onGeofenceEvent
 * call, together with an accuracy class and a copy of the earlier state. The caller builds it with
 * the previous state and adds events through addEvent or addEvents. Then invoke hands
 * TaskUtils.invokeClientMethod a log message built from both maps and a callback that passes those
 * maps to the IGeofence instance.
 */
package com.velnenor.aa.s3lib.task;

import com.velnenor.aa.s3lib.S3Task;
import com.velnenor.aa.s3lib.i.GeofenceEvent;
import com.velnenor.aa.s3lib.i.IGeofence;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

class CallOnGeofenceEvent {

    /**
     * Keyed by fence id, so a later event for the same id replaces the earlier one.
     */
    private final Map<String, GeofenceEvent> events = new HashMap<>();
    /**
     * Filled by copying at construction, so later changes to the caller's map are not seen here. A
     * null map makes putAll throw NullPointerException.
     */
    private final Map<String, GeofenceEvent> previousState = new HashMap<>();
    private final String clientTask;
    private final IGeofence.AccuracyClass accuracyClass;

    CallOnGeofenceEvent(String clientTask, IGeofence.AccuracyClass accuracyClass,
            Map<String, GeofenceEvent> previousState) {
        this.clientTask = clientTask;
        this.accuracyClass = accuracyClass;
        this.previousState.putAll(previousState);
    }

    private String getMessage() {
        return new StringBuilder()
                .append(this.accuracyClass == null ? "" :
                            "accuracyClass = " + this.accuracyClass.name() + ", ")
                .append("events = ").append(getStateString(this.events)).append(", ")
                .append("previousState = ").append(getStateString(this.previousState))
            .toString();
    }

    private static String getStateString(Map<String, GeofenceEvent> state) {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, GeofenceEvent> entry : state.entrySet()) {
            // A separator goes before every entry except the first: two entries give "{a: x, b:
            // y}" and an empty map gives "{}". Entry order follows HashMap iteration.
            if(sb.length() != 0) {
                sb.append(", ");
            }
            // The value's toString is called directly, so every stored event must be non-null.
            sb.append(entry.getKey()).append(": ").append(entry.getValue().toString());
        }
        return "{" + sb.toString() + "}";
    }

    void addEvent(String fenceId, GeofenceEvent event) {
        this.events.put(fenceId, event);
    }

    void addEvents(Map<String, ? extends GeofenceEvent> events) {
        this.events.putAll(events);
    }

    void invoke(S3Task.Adapter adapter) {
        // The message is built here, before the client method runs. The callback passes this
        // object's own maps, not new copies.
        TaskUtils.invokeClientMethod(adapter, IGeofence.class,
                this.clientTask, "onGeofenceEvent", this.getMessage(),
                new TaskUtils.CallMethod<IGeofence>() {
                    @Override
                    public void call(S3Task.Adapter adapter, IGeofence instance)
                            throws JSONException {
                        instance.onGeofenceEvent(adapter, CallOnGeofenceEvent.this.accuracyClass,
                                CallOnGeofenceEvent.this.events,
                                CallOnGeofenceEvent.this.previousState);
                    }
        });
    }
}
