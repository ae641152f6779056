/*
 * Holds one location history entry: a timestamp, a count, a key, and latitude and longitude.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class WeatherLocationHistoryItem implements Transportable {
    private Long mDate = null;
    /**
     * Because this is a primitive int it defaults to 0, unlike the boxed fields, which stay null
     * until the constructor sets them.
     */
    private int mCount = 0;
    private String mKey = null;
    private Double mLatitude = null;
    private Double mLongitude = null;

    public WeatherLocationHistoryItem(Long timestamp,
            int count,
            String key,
            Double latitude,
            Double longitude) {
        this.mDate = timestamp;
        this.mCount = count;
        this.mKey = key;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public int getCount() {
        return mCount;
    }

    public Long getDate() {
        return mDate;
    }

    public String getKey() {
        return mKey;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    /**
     * Only the count and the date have setters; the key and coordinates stay fixed once the entry
     * is constructed. The count can be any int, and nothing checks it for negatives or overflow.
     */
    public void setCount(int count) {
        this.mCount = count;
    }

    public void setDate(Long date) {
        this.mDate = date;
    }
}
