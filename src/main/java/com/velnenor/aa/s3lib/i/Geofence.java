/*
 * Abstract base for geofence shapes, holding a key and a place type. Subclasses extend its Parcel,
 * JSON and copy forms by calling the base constructor or writer first and then handling their own
 * fields. restoreFromJson picks the subclass from the className field, and only CircularGeofence
 * is recognized. equals compares key and place type, while hasSameShape is the shape-only check
 * that subclasses refine.
 */
package com.velnenor.aa.s3lib.i;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.aa.s3lib.JsonCompatible;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Immutable
public abstract class Geofence implements Parcelable, JsonCompatible, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static enum PlaceType {
        Unspecified, Home, Workplace, Other
    };
    private final String key;
    private final PlaceType placeType;

    protected Geofence(Parcel in) {
        key = in.readString();
        // The place type travels as its ordinal, so reordering PlaceType changes what earlier
        // Parcel data means, and an out-of-range value throws.
        placeType = PlaceType.values()[in.readInt()];
    }
    protected Geofence(Geofence geofence) {
        key = geofence.key;
        placeType= geofence.placeType;
    }
    protected Geofence(String key, PlaceType placeType) {
        this.key = key;
        this.placeType = placeType;
    }
    protected Geofence(JSONObject j) throws JSONException {
        try {
            key = j.getString("key");
            // valueOf needs the exact constant name; its IllegalArgumentException is turned into
            // JSONException, so callers handle one exception type.
            placeType = PlaceType.valueOf(j.getString("placeType"));
        }
        catch(IllegalArgumentException e) {
            throw new JSONException("failed to convert enum value; e = " + e);
        }
    }
    public static Geofence restoreFromJson(JSONObject j) throws JSONException {
        // A missing className becomes "", which matches no class and ends in
        // IllegalArgumentException rather than JSONException.
        final String className = j.optString("className", "");
        if(className.equals(CircularGeofence.class.getName())) {
            return new CircularGeofence(j);
        }
        else {
            throw new IllegalArgumentException("Unknown class = " + className + ", j = " + j.toString());
        }
    }

    @Override
    public Geofence clone() {
        try {
            // Implementing Cloneable keeps super.clone from throwing; the copy is shallow, which
            // the final fields allow.
            return (Geofence) super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
    public abstract Geofence clone(String key, PlaceType placeType);
    @Override
    public int describeContents() {
        return 0;
    }
    public abstract float distanceToBoundary(double lat, double lng);
    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if(!(o instanceof Geofence)) {
            return false;
        }
        Geofence g = (Geofence) o;
        // A null key would throw here; subclasses call this first and then compare their own
        // fields.
        return key.equals(g.key) && placeType == g.placeType;
    }
    public final String getKey() {
        return key;
    }
    public PlaceType getPlaceType() {
        return placeType;
    }
    /**
     * The base check only confirms o is a Geofence; subclasses add the geometry comparison.
     */
    public boolean hasSameShape(Object o) {
        if(o == null) {
            return false;
        }
        if(!(o instanceof Geofence)) {
            return false;
        }
        return true;
    }
    @Override
    public JSONObject toJson() {
        try {
            JSONObject j = new JSONObject();
            j.put("key", key);
            j.put("placeType", placeType.name());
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
        out.writeString(key);
        // Written as an ordinal to pair with the Parcel constructor.
        out.writeInt(placeType.ordinal());
    }
}
