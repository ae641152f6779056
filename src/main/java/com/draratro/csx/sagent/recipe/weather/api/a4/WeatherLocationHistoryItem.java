/*
 * Records one past weather lookup for a location: a date, a count, a key and coordinates, all set
 * by the constructor.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Weather Location History Item a4 API
 */
public class WeatherLocationHistoryItem implements Transportable {
    /**
     * Count is a primitive int and cannot be null, while the date, key and coordinates may be
     * passed as null.
     */
    public WeatherLocationHistoryItem(Long aDate, int aCount, String aKey, Double aLatitude, Double aLongitude) {
        mDate = aDate;
        mCount = aCount;
        mKey = aKey;
        mLatitude = aLatitude;
        mLongitude = aLongitude;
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

    public Double getLatitude () {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    /**
     * Only the date, count and key have setters, so latitude and longitude keep the values given
     * to the constructor.
     */
    public void setCount(int aCount) {
        mCount = aCount;
    }

    public void setDate(Long aDate) {
        mDate = aDate;
    }

    public void setKey(String aKey) {
        mKey = aKey;
    }

    private int mCount;
    private Long mDate;
    private String mKey;
    private Double mLatitude;
    private Double mLongitude;
}
