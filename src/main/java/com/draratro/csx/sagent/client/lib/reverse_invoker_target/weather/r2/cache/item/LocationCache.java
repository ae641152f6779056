/*
 * Holds a resolved location item with the name and coordinates it was looked up by and the date it
 * was stored, and treats it as usable for a fixed window after that date; the comparator sorts
 * entries newest first.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;

import java.util.Comparator;

public class LocationCache implements Transportable {
    /**
     * 7*24*60*60*1000 = 604,800,000, which still fits in an int; it is seven days if dates are in
     * milliseconds.
     */
    private static final int LOCATION_AVAILABLE_DATE_FOR_CACHE = 7 * 24 * 60 * 60 * 1000;
    public static final Comparator<LocationCache> COMPARATOR_DATE_DESC = new Comparator<LocationCache>() {
        @Override
        public int compare(LocationCache o1, LocationCache o2) {
            return o2.getDate().compareTo(o1.getDate());
        }
    };

    private Long mDate;
    private String mName;
    private Double mLatitude;
    private Double mLongitude;
    private WeatherLocationItem mLocationItem;

    public LocationCache(Long date, String name, Double latitude, Double longitude, WeatherLocationItem locationItem) {
        mDate = date;
        mName = name;
        mLatitude = latitude;
        mLongitude = longitude;
        mLocationItem = locationItem;
    }

    public Long getDate() {
        return mDate;
    }
    public Double getLatitude() {
        return mLatitude;
    }
    public WeatherLocationItem getLocationItem() {
        return mLocationItem;
    }
    public Double getLongitude() {
        return mLongitude;
    }
    public String getName() {
        return mName;
    }
    /**
     * mDate plus the window is computed as a long after unboxing; e.g. mDate 1,000 keeps the entry
     * usable while currentDate < 604,801,000. A null location item is never usable, and a null
     * mDate or currentDate fails on unboxing.
     */
    public boolean isAvailable(Long currentDate) {
        return (mLocationItem != null) &&
                (currentDate < mDate + LOCATION_AVAILABLE_DATE_FOR_CACHE);
    }
}
