/*
 * Holds a summary of one place, its id, position, accuracy, integer type, total duration and
 * number of stays, and copies all seven fields to and from a flat JSON object. Unlike the place
 * context record, the id survives a JSON round trip.
 */
package com.velnenor.aa.s3lib.scf;

import org.json.JSONException;
import org.json.JSONObject;

public class ScfPlaceInfo {
    public final int placeId;
    public final double latitude;
    public final double longitude;
    public final double accuracyMeter;

    public final int integerPlaceType;
    public final long durationMillis;
    public final int numberOfStays;

    public ScfPlaceInfo(int placeId,
                        double latitude,
                        double longitude,
                        double accuracyMeter,
                        int integerPlaceType,
                        long durationMillis,
                        int numberOfStays)
    {
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeter = accuracyMeter;
        this.integerPlaceType = integerPlaceType;
        this.durationMillis = durationMillis;
        this.numberOfStays = numberOfStays;
    }

    public static ScfPlaceInfo fromJson(JSONObject json) {
        // Null input gives null; any missing or mistyped key raises IllegalArgumentException
        // wrapping the JSONException.
        if(json == null) {
            return null;
        }

        try {
            return new ScfPlaceInfo(json.getInt("placeId"),
                    json.getDouble("latitude"),
                    json.getDouble("longitude"),
                    json.getDouble("accuracy"),
                    json.getInt("placeType"),
                    json.getLong("duration"),
                    json.getInt("numberOfStays"));
        } catch(JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("placeId", placeId);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("accuracy", accuracyMeter);
            json.put("placeType", integerPlaceType);
            // The key has no unit suffix but holds milliseconds, and fromJson reads it back as a
            // long.
            json.put("duration", durationMillis);
            json.put("numberOfStays", numberOfStays);

            return json;
        } catch(JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
