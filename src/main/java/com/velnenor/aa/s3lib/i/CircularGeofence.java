/*
 * A circular geofence defined by a center latitude and longitude and a radius, added to the base
 * key and place type. It can be built from a Parcel, a copy, plain values or JSON. The Parcel and
 * JSON readers expect fields in the order and under the names that writeToParcel and toJson
 * produce. Each format writes the base Geofence part first. toJson also stores the className that
 * Geofence.restoreFromJson uses to rebuild this class.
 */
package com.velnenor.aa.s3lib.i;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

@Immutable
public class CircularGeofence extends Geofence {
    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;
    private final float radius;

    /**
     * The base part is read first, then latitude, longitude and radius, in the same order
     * writeToParcel writes them.
     */
    protected CircularGeofence(Parcel in) {
        super(in);
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
    }
    public CircularGeofence(CircularGeofence geofence) {
        super(geofence);
        latitude = geofence.latitude;
        longitude = geofence.longitude;
        radius = geofence.radius;
    }
    public CircularGeofence(String key, PlaceType type, double latitude, double longitude, float radius) {
        super(key, type);
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }
    public CircularGeofence(JSONObject j) throws JSONException {
        super(j);
        latitude = j.getDouble("latitude");
        longitude = j.getDouble("longitude");
        // JSON holds the radius as a double, so it is narrowed to float here.
        radius = (float) j.getDouble("radius");
    }

    @Override
    public CircularGeofence clone() {
        // Geofence.clone makes a shallow copy, which is enough because all fields are final
        // primitives.
        return (CircularGeofence) super.clone();
    }
    @Override
    public CircularGeofence clone(String key, PlaceType placeType) {
        // Keeps the same circle under a new key and place type.
        return new CircularGeofence(key, placeType, latitude, longitude, radius);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public float distanceToBoundary(double lat, double lng) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, lat, lng, results);
        return results[0] - radius;
    }
    @Override
    public boolean equals(Object o) {
        if(!super.equals(o)) {
            return false;
        }
        if(!(o instanceof CircularGeofence)) {
            return false;
        }
        CircularGeofence g = (CircularGeofence) o;
        // Exact floating-point comparison, with no tolerance; super.equals has already matched key
        // and place type.
        return latitude == g.latitude && longitude == g.longitude && radius == g.radius;
    }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public float getRadius() {
        return radius;
    }
    @Override
    public boolean hasSameShape(Object o) {
        if(!super.hasSameShape(o)) {
            return false;
        }
        if(!(o instanceof CircularGeofence)) {
            return false;
        }
        CircularGeofence g = (CircularGeofence) o;
        return latitude == g.latitude && longitude == g.longitude && radius == g.radius;
    }
    @Override
    public JSONObject toJson() {
        try {
            JSONObject j = super.toJson();
            // restoreFromJson matches on this name, so without it the JSON cannot be read back.
            j.put("className", CircularGeofence.class.getName());
            j.put("latitude", latitude);
            j.put("longitude", longitude);
            j.put("radius", radius);
            return j;
        }
        catch (JSONException e) {
            // JSONObject.put rejects NaN or infinite doubles, so such a coordinate or radius ends
            // up here.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(radius);
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<CircularGeofence> CREATOR = new Parcelable.Creator<CircularGeofence>() {
        @Override
        public CircularGeofence createFromParcel(Parcel in) {
            return new CircularGeofence(in);
        }

        @Override
        public CircularGeofence[] newArray(int size) {
            return new CircularGeofence[size];
        }
    };
}
