/*
 * Holds a fixed latitude, longitude and accuracy, taken either from an Android Location or from a
 * JSON object. createJsonObject writes the same three keys that the JSON constructor reads, so its
 * output can be parsed back into an equal value.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper class of android.location.Location.
 */
public class LatLngAcc {

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ACCURACY = "accuracy";

    private final double mLatitude;
    private final double mLongitude;
    private final float mAccuracy;

    public LatLngAcc(Location location) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAccuracy = location.getAccuracy();
    }

    /**
     * Throws JSONException if any of the three keys is missing or not numeric. Accuracy is read as
     * a double and narrowed to float to match the Location-based constructor.
     */
    public LatLngAcc(JSONObject jsonObject) throws JSONException {
        mLatitude = jsonObject.getDouble(KEY_LATITUDE);
        mLongitude = jsonObject.getDouble(KEY_LONGITUDE);
        mAccuracy = (float) jsonObject.getDouble(KEY_ACCURACY);
    }

    public JSONObject createJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(KEY_LATITUDE, mLatitude);
        jsonObject.put(KEY_LONGITUDE, mLongitude);
        jsonObject.put(KEY_ACCURACY, mAccuracy);
        return jsonObject;
    }

    /**
     * Returns the stored float accuracy widened to double.
     */
    public double getAccuracy() {
        return mAccuracy;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
