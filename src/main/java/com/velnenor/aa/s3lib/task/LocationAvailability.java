package com.velnenor.aa.s3lib.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.aa.s3lib.JsonCompatible;
import com.velnenor.aa.s3lib.JsonUtils;
import com.velnenor.aa.s3lib.i.Immutable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocationAvailability conveys the information regarding the cause(s) that makes location
 * service available or unavailable.
 */
@Immutable
public class LocationAvailability implements Parcelable, JsonCompatible, Serializable, Cloneable {

    /**
     * To indicate WiFi scanning is disabled.
     */
    public static final String CAUSE_WIFI_SCAN_DISABLED = "WifiScanDisabled";

    /**
     * To indicate location is disabled by settings.
     */
    public static final String CAUSE_LOCATION_DISABLED_BY_SETTINGS = "LocationDisabledBySettings";

    /**
     * To indicate geofence is disabled by settings.
     */
    public static final String CAUSE_GEOFENCE_DISABLED_BY_SETTINGS = "GeofenceDisabledBySettings";

    /**
     * To indicate airplane mode is enabled.
     */
    public static final String CAUSE_AIRPLANE_MODE = "AirplaneMode";

    /**
     * To indicate Power Save mode is enabled.
     */
    public static final String CAUSE_POWER_SAVE_MODE = "PowerSaveMode";

    /**
     * To indicate mobile network is not available.
     */
    @Deprecated
    public static final String CAUSE_NO_MOBILE_NETWORK = "NoMobileNetwork";

    /**
     * To indicate the device is in Doze mode.
     */
    public static final String CAUSE_DOZE = "Doze";

    /**
     * To indicate the device is in light Doze mode.
     */
    public static final String CAUSE_LIGHT_DOZE = "LightDoze";

    /**
     * To indicate Location Battery Saving is turned on.
     */
    public static final String CAUSE_LOCATION_BATTERY_SAVING = "LocationBatterySaving";

    /**
     * To indicate the Internet cannot be accessed.
     */
    public static final String CAUSE_NO_INTERNET = "NoInternet";

    /**
     * To indicate LocationAvailability state cannot be determined.
     */
    public static final String CAUSE_STATE_UNKNOWN = "StateUnknown";

    /**
     * Parcel order must match writeToParcel: cause list first, then params as a JSON string.
     */
    public static final Parcelable.Creator<LocationAvailability> CREATOR = new Parcelable.Creator<LocationAvailability>() {

        @Override
        public LocationAvailability createFromParcel(final Parcel in) {
            return new LocationAvailability(in);
        }

        @Override
        public LocationAvailability[] newArray(final int size) {
            return new LocationAvailability[size];
        }
    };

    private static final long serialVersionUID = 1L;

    private final Set<String> causes;
    /**
     * Transient because JSONObject is not Serializable; writeObject and readObject carry it as a
     * UTF string.
     */
    private transient JSONObject params;

    /**
     * Throws RuntimeException if the parcel holds invalid JSON; a null params string would fail
     * writeToParcel before reaching here.
     */
    protected LocationAvailability(final Parcel in) {
        final List<String> l = new ArrayList<>();
        in.readStringList(l);
        causes = new HashSet<>(l);

        try {
            params = new JSONObject(in.readString());
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the cause set but shares the params object with the source.
     */
    public LocationAvailability(final LocationAvailability cause) {
        causes = new HashSet<>(cause.causes);
        params = cause.params;
    }

    /**
     * Null inputs become empty collections; params is deep-copied through its string form so later
     * changes by the caller do not leak in.
     */
    public LocationAvailability(final Set<String> causes, final JSONObject params) {
        this.causes = causes == null ? new HashSet<String>() : new HashSet<>(causes);
        try {
            this.params = params == null ? new JSONObject() : new JSONObject(params.toString());
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public LocationAvailability(final JSONObject json) throws JSONException {
        causes = new HashSet<>(JsonUtils.fromRawJSONArray(json.optJSONArray("causes"), String.class));
        params = json.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
    }

    private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();

        final String json = s.readUTF();
        try {
            // The literal "null" marks absent params, matching writeObject.
            params = json.equals("null") ? null : new JSONObject(json);
        } catch (final JSONException e) {
            throw new IOException(e);
        }
    }

    private void writeObject(final ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();

        s.writeUTF(params == null ? "null" : params.toString());
    }

    /**
     * Shallow clone: causes and params are shared with the original.
     */
    @Override
    public LocationAvailability clone() {
        try {
            return (LocationAvailability)super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * hashCode is not overridden, so equal instances may hash differently in hash-based
     * collections.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof LocationAvailability == false) {
            return false;
        }
        final LocationAvailability other = (LocationAvailability)obj;

        // supplemental information of params is not tested
        return causes.equals(other.causes);
    }

    /**
     * Get the cause(s) that makes whole location service available or
     * unavailable.
     *
     * @return the cause(s) that makes whole location service available or unavailable.
     * @see #CAUSE_WIFI_SCAN_DISABLED
     * @see #CAUSE_LOCATION_DISABLED_BY_SETTINGS
     * @see #CAUSE_GEOFENCE_DISABLED_BY_SETTINGS
     * @see #CAUSE_AIRPLANE_MODE
     * @see #CAUSE_POWER_SAVE_MODE
     * @see #CAUSE_NO_MOBILE_NETWORK
     * @see #CAUSE_DOZE
     * @see #CAUSE_LIGHT_DOZE
     * @see #CAUSE_LOCATION_BATTERY_SAVING
     * @see #CAUSE_NO_INTERNET
     * @see #CAUSE_STATE_UNKNOWN
     */
    public Set<String> getCauses() {
        // Returns the internal set itself; callers that change it change this object.
        return this.causes;
    }

    public JSONObject getParams() {
        return this.params;
    }

    @Override
    public JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("causes", JsonUtils.toRawJSONArray(causes));
            json.put("params", params);
            return json;
        } catch (final JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // params must be non-null here; an instance read via readObject with "null" would throw
        // NullPointerException.
        dest.writeStringList(Arrays.asList(causes.toArray(new String[causes.size()])));
        dest.writeString(params.toString());
    }
}
