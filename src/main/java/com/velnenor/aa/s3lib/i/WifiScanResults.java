/*
 * Wraps one Wi-Fi scan, a list of Android ScanResult objects, as a timed event that can travel as
 * a parcel, as JSON or through Java serialization. The list is transient, so writeObject and
 * readObject store it as a JSON array of per-result strings made by ParcelUtils, the same array
 * toJson places under the results key. Parceling instead writes the timestamps through the base
 * class and then the results as a parcelable array. Equality adds an order-insensitive comparison
 * of the results to the base timestamp check.
 */
package com.velnenor.aa.s3lib.i;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.aa.s3lib.ParcelUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Immutable
public class WifiScanResults extends TimedEvent {
    private static final long serialVersionUID = 1L;

    public static final Creator<WifiScanResults> CREATOR = new Creator<WifiScanResults>() {
        @Override
        public WifiScanResults createFromParcel(Parcel source) {
            return new WifiScanResults(source);
        }

        @Override
        public WifiScanResults[] newArray(int size) {
            return new WifiScanResults[size];
        }
    };

    /**
     * Transient so default serialization skips it; writeObject and readObject store it as JSON
     * text instead.
     */
    private transient List<ScanResult> results;

    /**
     * Called from the "CREATOR"
     */
    protected WifiScanResults(Parcel parcel) {
        super(parcel);
        // Runs after the base constructor has consumed the two timestamps, matching the order of
        // writeToParcel; the ScanResult class loader is needed to recreate the elements.
        final Parcelable[] parcelables = parcel.readParcelableArray(ScanResult.class.getClassLoader());
        results = new ArrayList<ScanResult>(parcelables.length);
        for(Parcelable o : parcelables) {
            results.add((ScanResult)o);
        }
    }

    /**
     * copy-constructor
     */
    public WifiScanResults(WifiScanResults other) {
        super(other);
        // Assigns the same list object, so the copy and the original share their results.
        this.results = other.results;
    }

    public WifiScanResults(long time, long nanos, Collection<? extends ScanResult> results) {
        super(time, nanos);
        // Copies the given collection into a new list, so later changes to the caller's collection
        // do not show here; the collection must not be null.
        this.results = new ArrayList<ScanResult>(results);
    }

    /**
     * Parse from {@link #toJson()}
     * @param json to parse
     * @throws JSONException
     */
    public WifiScanResults(JSONObject json) throws JSONException {
        super(json);
        // resultsFromJson adds to the existing list, so the list must exist first; the results key
        // is required.
        this.results = new ArrayList<ScanResult>();
        resultsFromJson(json.getJSONArray("results"));
    }

    /**
     * Serializable boiler plate
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();

        // The results string follows the default fields, the order writeObject uses. The transient
        // list is null at this point and is rebuilt below.
        String serialized = stream.readUTF();

        try {
            this.results = new ArrayList<ScanResult>();
            this.resultsFromJson(new JSONArray(serialized));
        } catch(JSONException e) {
            // JSON errors are reported as IOException, the checked failure readObject declares
            // besides ClassNotFoundException.
            throw new IOException(e);
        }
    }

    private void resultsFromJson(JSONArray array) throws JSONException {
        // Clearing makes the method replace any contents rather than append to them.
        results.clear();

        for(int i=0; i < array.length(); i++) {
            String serialized = array.getString(i);
            // Each entry is a string made by parcelableToString in resultsToJson.
            ScanResult result = ParcelUtils.stringToParcelable(ScanResult.class, serialized);
            results.add(result);
        }
    }

    private JSONArray resultsToJson() {
        JSONArray array = new JSONArray();

        for(ScanResult result : results) {
            array.put(ParcelUtils.parcelableToString(result));
        }

        return array;
    }

    /**
     * Serializable boiler plate
     */
    private void writeObject(ObjectOutputStream srz) throws IOException {
        srz.defaultWriteObject();
        // Written after the default fields so readObject can read it in the same order.
        srz.writeUTF(resultsToJson().toString());
    }

    @Override
    public WifiScanResults clone() {
        // Object.clone is shallow, so the clone shares the results list with the original.
        return (WifiScanResults) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // The base check covers null, type and both timestamps. hashCode is inherited and uses
        // only the timestamps, which equal objects share.
        if(!super.equals(other)) {
            return false;
        }

        return equalsWithoutTime(other);
    }

    public boolean equalsWithoutTime(Object other) {
        if(other == null) {
            return false;
        }

        if(!(other instanceof WifiScanResults)) {
            return false;
        }

        WifiScanResults obj = (WifiScanResults)other;

        // Sizes must match first; then each result here must appear somewhere in the other list,
        // in any order. Duplicates are not counted: with equal sizes, [a, a] matches [a, b]
        // because a is found each time.
        if(results.size() != obj.results.size()) {
            return false;
        }

        for(ScanResult result : results) {
            int i=0;
            // Linear search by ScanResult.equals that stops at the first match; i reaching the
            // size means no match.
            for(; i < obj.results.size() && !obj.results.get(i).equals(result); i++) {
                // intentionally empty
            }
            if(i == obj.results.size()) {
                return false;
            }
        }

        return true;
    }

    public List<ScanResult> getResults() {
        return results;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = super.toJson();
            json.put("results", resultsToJson());
            return json;
        } catch(JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Short representation with the number of results and the latest result timestamp.
     */
    public String toShortString() {
        // Starts at 0, so an empty list reports tmLast = 0; otherwise it is the largest
        // ScanResult.timestamp, for example timestamps 5 and 9 give 9.
        long lm = 0L;
        for(ScanResult res : results) {
            lm = Math.max(lm, res.timestamp);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("WifiScanResults [contains ");
        sb.append(results.size());
        sb.append(" results, tmLast = ");
        sb.append(lm);
        sb.append(']');

        return sb.toString();
    }

    /**
     * Like {@link #toJson()}, but with readable scan results for debugging.
     */
    @Override
    public String toString() {
        // Starts from the full JSON, then replaces the parcel-encoded results with
        // ScanResult.toString texts.
        JSONObject json = toJson();
        try {
            JSONArray array = new JSONArray();
            for(ScanResult r : results) {
                array.put(r.toString());
            }
            json.put("results", array);
        } catch (JSONException e) {
            // keep the serialized results
        }
        return json.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The array is sized to the list so toArray fills it in place; it follows the timestamps
        // written by the base class.
        parcel.writeParcelableArray(results.toArray(new ScanResult[results.size()]), flags);
    }

}
