/*
 * Holds one timestamped location fix with its time zone offset, accuracy and an integer flag, and
 * converts it to and from a flat JSON object. The JSON keys drop the unit suffixes of the field
 * names, and both directions use the same six keys.
 */
package com.velnenor.aa.s3lib.scf;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScfLocation {
    /**
     * Value of {@link #integerActualLocationFlag} for a location that was actually tracked.
     */
    public static int ActualLocationFlag_Actually = 1;

    /**
     * Compare the internal timestamp in this object.
     */
    public static final Comparator<ScfLocation> compareByTimestamp = new Comparator<ScfLocation>() {
        @Override
        public int compare(ScfLocation lhs, ScfLocation rhs) {
            // Long.compare avoids the overflow that subtracting two times could cause.
            return Long.compare(lhs.timestampMillis, rhs.timestampMillis);
        }
    };

    public final long timestampMillis;
    public final int timezoneOffsetMillis;
    public final double latitude;
    public final double longitude;
    public final double accuracyMeter;

    /** @see #ActualLocationFlag_Actually */
    public final int integerActualLocationFlag;

    public ScfLocation(long timestampMillis,
                       int timezoneOffsetMillis,
                       double latitude,
                       double longitude,
                       double accuracyMeter,
                       int integerActualLocationFlag)
    {
        this.timestampMillis = timestampMillis;
        this.timezoneOffsetMillis = timezoneOffsetMillis;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeter = accuracyMeter;
        this.integerActualLocationFlag = integerActualLocationFlag;
    }

    /**
     * Null input gives null; a missing or mistyped key surfaces as IllegalArgumentException
     * wrapping the JSONException.
     */
    public static ScfLocation fromJson(JSONObject json) {
        if(json == null) {
            return null;
        }

        try {
            return new ScfLocation(json.getLong("timestamp"),
                    json.getInt("timezoneOffset"),
                    json.getDouble("latitude"),
                    json.getDouble("longitude"),
                    json.getDouble("accuracy"),
                    json.getInt("integerActualLocationFlag"));
        } catch(JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // These keys must match those fromJson reads, or a round trip fails.
            json.put("timestamp", timestampMillis);
            json.put("timezoneOffset", timezoneOffsetMillis);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("accuracy", accuracyMeter);
            json.put("integerActualLocationFlag", integerActualLocationFlag);
            return json;
        } catch(JSONException e) {
            // JSONObject rejects NaN or infinite doubles, so a location with such a coordinate or
            // accuracy ends here as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
