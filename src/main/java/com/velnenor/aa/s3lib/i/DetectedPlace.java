/*
 * Pairs a geofence with a JSON object of extra parameters and carries both through a Parcel, JSON
 * and Java serialization. In the Parcel form the geofence comes first, then params as JSON text.
 * params is transient, so writeObject and readObject carry it as text after the default fields.
 * The text "null" marks an absent object in that form.
 */
package com.velnenor.aa.s3lib.i;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.aa.s3lib.JsonCompatible;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Immutable
public class DetectedPlace implements Parcelable, JsonCompatible, Serializable, Cloneable {
    private static final long serialVersionUID = 2L;
    private final Geofence geofence;
    private transient JSONObject params;

    public DetectedPlace(Parcel in) {
        geofence = in.readParcelable(Geofence.class.getClassLoader());
        try {
            // The text read here is the params string that writeToParcel wrote after the geofence.
            params = new JSONObject(in.readString());
        }
        catch(JSONException e) {
            throw new RuntimeException(e); // won't happen
        }
    }
    /**
     * Shares the same geofence and params objects with p rather than copying them.
     */
    public DetectedPlace(DetectedPlace p) {
        geofence = p.geofence;
        params = p.params;
    }
    public DetectedPlace(Geofence geofence, JSONObject params) {
        this.geofence = geofence;
        try {
            // Reparsing the text gives this place its own copy, so later changes to the caller's
            // object do not show here. A null argument becomes an empty object.
            this.params = params == null ? new JSONObject() : new JSONObject(params.toString());
        }
        catch(JSONException e) {
            // won't happen
            throw new RuntimeException(e);
        }
    }
    public DetectedPlace(JSONObject j) throws JSONException {
        geofence = Geofence.restoreFromJson(j.getJSONObject("geofence"));
        // optJSONObject yields null when the key is missing or not an object, and that case is
        // replaced by an empty object.
        params = j.optJSONObject("params");
        if(params == null)
            params = new JSONObject();
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // Must read in the same order writeObject writes, right after the default fields; "null"
        // restores a null params.
        String form = ois.readUTF();
        try {
            params = form.equals("null") ? null : new JSONObject(form);
        }
        catch(JSONException e) {
            throw new IOException(e);
        }
    }
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        oos.writeUTF(params == null ? "null" : params.toString());
    }

    @Override
    public DetectedPlace clone() {
        try {
            // A shallow copy, so the clone and the original share the same params object.
            return (DetectedPlace) super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public Geofence getGeofence() {
        return geofence;
    }
    /**
     * Returns the internal object itself, so changes made through it alter this place.
     */
    public JSONObject getParams() {
        return params;
    }
    @Override
    public JSONObject toJson() {
        try {
            JSONObject j = new JSONObject();
            j.put("geofence", geofence.toJson());
            // Nested as an object, which the JSON constructor reads back with optJSONObject.
            j.put("params", params);
            return j;
        }
        catch(JSONException e) {
            throw new IllegalStateException(e); // won't happen
        }
    }
    @Override
    public String toString() {
        return toJson().toString();
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(geofence, flags);
        out.writeString(params.toString());
    }

    public static final Parcelable.Creator<DetectedPlace> CREATOR = new Parcelable.Creator<DetectedPlace>() {
        @Override
        public DetectedPlace createFromParcel(Parcel in) {
            return new DetectedPlace(in);
        }

        @Override
        public DetectedPlace[] newArray(int size) {
            return new DetectedPlace[size];
        }
    };
}
