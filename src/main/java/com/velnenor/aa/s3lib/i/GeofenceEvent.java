/*
 * An event stating where a geofence with a given key stands, built on TimedEvent's timestamp and
 * elapsed realtime. It also holds an estimated delay, the cause of an initial firing and a route
 * estimate. Parcel, JSON and copy constructors handle the TimedEvent part first and then these
 * fields. In a Parcel enums are stored as ordinals and in JSON as names. initialFiringCause is the
 * only field that may be null: -1 stands for it in a Parcel, and in JSON the key is absent.
 */
package com.velnenor.aa.s3lib.i;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

@Immutable
public class GeofenceEvent extends TimedEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Parcel data stores these enums by ordinal, so their constant order must stay fixed.
     */
    public static enum State {Unknown, NotAvailable, Outer, Inner};
    public static enum RouteEstimation {Unknown, NotMoving, Moving, HomeToWorkplace, WorkplaceToHome};
    public static enum Cause {Restarted, Resumed, AfterRegistered, LastStay};

    private final String key;
    private final State state;
    private final long tmEstimatedDelay;
    private final Cause initialFiringCause;   // null if n/a
    private final RouteEstimation routeEstimation;

    public GeofenceEvent(
            final long timestamp,
            final long elapsedRealtime,
            final String key,
            final State state,
            final long tmEstimatedDelay,
            final Cause initialFiringCause,
            final RouteEstimation routeEstimation) {
        // TimedEvent's fields are set first, matching the order used by the Parcel and JSON forms.
        super(timestamp, elapsedRealtime);

        this.key = key;
        this.state = state;
        this.tmEstimatedDelay = tmEstimatedDelay;
        this.initialFiringCause = initialFiringCause;
        this.routeEstimation = routeEstimation;
    }

    protected GeofenceEvent(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them.
        super(in);

        key = in.readString();
        state = State.values()[in.readInt()];
        tmEstimatedDelay = in.readLong();
        int intInitialFiringCause = in.readInt();
        // -1 is the marker that writeToParcel uses for a null cause.
        initialFiringCause = (intInitialFiringCause == -1) ? null : Cause.values()[intInitialFiringCause];
        routeEstimation = RouteEstimation.values()[in.readInt()];
    }

    public GeofenceEvent(GeofenceEvent ev) {
        super(ev);

        key = ev.key;
        state = ev.state;
        tmEstimatedDelay = ev.tmEstimatedDelay;
        initialFiringCause = ev.initialFiringCause;
        routeEstimation = ev.routeEstimation;
    }

    public GeofenceEvent(JSONObject j) throws JSONException {
        super(j);

        try {
            key = j.getString("key");
            state = State.valueOf(j.getString("state"));
            tmEstimatedDelay = j.getLong("tmEstimatedDelay");
            // toJson's put of null removes the key, so a missing key here means no cause.
            final String strInitialFiringCause = j.optString("initialFiringCause", null);
            // An unknown name throws IllegalArgumentException, which the catch below turns into
            // JSONException.
            initialFiringCause = (strInitialFiringCause != null) ? Cause.valueOf(strInitialFiringCause) : null;
            routeEstimation = RouteEstimation.valueOf(j.getString("routeEstimation"));
        }
        catch(IllegalArgumentException e) {
            throw new JSONException("failed to convert enum value; e = " + e);
        }
    }

    @Override
    public GeofenceEvent clone() {
        return (GeofenceEvent) super.clone();
    }
    public GeofenceEvent clone(String key) {
        // Builds a fresh event with a new key and otherwise the same values, passing the base
        // values back through getTime and getElapsedRealtimeNanos.
        return new GeofenceEvent(getTime(), getElapsedRealtimeNanos(), key, state, tmEstimatedDelay, initialFiringCause, routeEstimation);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public boolean equals(Object o) {
        if(!super.equals(o)) {
            return false;
        }
        if(!(o instanceof GeofenceEvent)) {
            return false;
        }
        GeofenceEvent ev = (GeofenceEvent) o;
        // Enum fields are compared by identity, so two null causes count as equal.
        return key.equals(ev.key) &&
                state == ev.state &&
                tmEstimatedDelay == ev.tmEstimatedDelay &&
                initialFiringCause == ev.initialFiringCause &&
                routeEstimation == ev.routeEstimation;
    }
    public long getEstimatedDelay() {
        return tmEstimatedDelay;
    }
    public Cause getInitialFiringCause() {
        return initialFiringCause;
    }
    public final String getKey() {
        return key;
    }
    public RouteEstimation getRouteEstimation() {
        return routeEstimation;
    }
    public State getState() {
        return state;
    }
    @Override
    public JSONObject toJson() {
        try {
            JSONObject j = super.toJson();
            j.put("key", key);
            j.put("state", state.name());
            j.put("tmEstimatedDelay", tmEstimatedDelay);
            // A null value removes the key from the JSON object instead of storing a JSON null.
            j.put("initialFiringCause", initialFiringCause == null ? null : initialFiringCause.name());
            j.put("routeEstimation", routeEstimation.name());
            return j;
        }
        catch (JSONException e) {
            throw new IllegalStateException(e); // won't happen
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(key);
        out.writeInt(state.ordinal());
        out.writeLong(tmEstimatedDelay);
        // -1 marks a null cause and cannot clash with any ordinal.
        out.writeInt((initialFiringCause == null) ? -1 : initialFiringCause.ordinal());
        out.writeInt(routeEstimation.ordinal());
    }

    public static final Parcelable.Creator<GeofenceEvent> CREATOR = new Parcelable.Creator<GeofenceEvent>() {
        @Override
        public GeofenceEvent createFromParcel(Parcel in) {
            return new GeofenceEvent(in);
        }

        @Override
        public GeofenceEvent[] newArray(int size) {
            return new GeofenceEvent[size];
        }
    };
}
