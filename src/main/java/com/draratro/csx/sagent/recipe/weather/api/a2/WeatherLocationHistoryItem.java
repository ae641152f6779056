/*
 * Mutable record for one location in the weather history: a date, a count, a key and coordinates.
 * The constructor sets all five, and the setters can replace them later. The count is a primitive
 * int and defaults to a real number, while the date, key and coordinates are references that may
 * be null.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class WeatherLocationHistoryItem implements Transportable {
    private Long mDate;
    private int mCount;
    private String mKey;
    private Double mLatitude;
    private Double mLongitude;

    public WeatherLocationHistoryItem(Long date, int count, String key,
                                      Double latitude, Double longitude) {
        this.mDate = date;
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
     * Any int is stored, including zero or a negative value. No range is enforced here.
     */
    public void setCount(int Count) {
        this.mCount = Count;
    }

    public void setDate(Long Date) {
        this.mDate = Date;
    }

    public void setKey(String Key) {
        this.mKey = Key;
    }

    public void setLatitude(Double Latitude) {
        this.mLatitude = Latitude;
    }

    public void setLongitude(Double Longitude) {
        this.mLongitude = Longitude;
    }
}
