/*
 * Holds one place transition record: a timestamped location with accuracy plus integer place and
 * transition types, a place id and a tag. Only the time, location and type fields go through JSON;
 * the id and tag stay in memory. A toJson then fromJson round trip therefore keeps seven fields
 * and not the other two.
 */
package com.velnenor.aa.s3lib.scf;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScfPlaceContext {
    public static final Comparator<ScfPlaceContext> compareByTimestamp = new Comparator<ScfPlaceContext>() {
        @Override
        public int compare(ScfPlaceContext lhs, ScfPlaceContext rhs) {
            // Orders by timestampMillis only; records with the same time compare as equal, so a
            // stable sort keeps their input order.
            return Long.compare(lhs.timestampMillis, rhs.timestampMillis);
        }
    };

    public final long timestampMillis;
    public final int timezoneOffsetMillis;
    public final double latitude;
    public final double longitude;
    public final double accuracyMeter;

    public final int placeId;
    public final int integerPlaceType;
    public final int integerTransitionType;

    public final String placeTag;

    public ScfPlaceContext(long timestampMillis,
                           int timezoneOffsetMillis,
                           double latitude,
                           double longitude,
                           double accuracyMeter,
                           int placeId,
                           int integerPlaceType,
                           int integerTransitionType,
                           String placeTag)
    {
        this.timestampMillis = timestampMillis;
        this.timezoneOffsetMillis = timezoneOffsetMillis;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeter = accuracyMeter;
        this.placeId = placeId;
        this.integerPlaceType = integerPlaceType;
        this.integerTransitionType = integerTransitionType;
        this.placeTag = placeTag;
    }

    public static ScfPlaceContext fromJson(JSONObject json) {
        // Null input gives null rather than an exception.
        if(json == null) {
            return null;
        }

        try {
            // Each key read here is required; a missing or mistyped one turns into
            // IllegalArgumentException.
            return new ScfPlaceContext(json.getLong("timestamp"),
                    json.getInt("timezoneOffset"),
                    json.getDouble("latitude"),
                    json.getDouble("longitude"),
                    json.getDouble("accuracy"),
                    -1,
                    json.getInt("placeType"),
                    json.getInt("transitionType"),
                    "");
        } catch(JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Note that the place id and place tag are not serialized;
     * {@link #fromJson(JSONObject)} restores them as -1 and an empty tag.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("timestamp", timestampMillis);
            json.put("timezoneOffset", timezoneOffsetMillis);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("accuracy", accuracyMeter);
            json.put("placeType", integerPlaceType);
            json.put("transitionType", integerTransitionType);

            return json;
        } catch (JSONException e) {
            // JSONObject rejects NaN or infinite doubles, so such coordinates or accuracy end here
            // as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
