/*
 * Holds one cached forecast list with the date it was stored and its key, and decides whether that
 * list can still be used; the shared comparator sorts such entries newest first.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;

import java.util.Comparator;
import java.util.List;

public class ForecastCache implements Transportable {
    /**
     * Sorts newest first by comparing o2 against o1; both dates must be non-null because compareTo
     * is called on the Long object.
     */
    public static final Comparator<ForecastCache> COMPARATOR_DATE_DESC = new Comparator<ForecastCache>() {
        @Override
        public int compare(ForecastCache o1, ForecastCache o2) {
            return o2.getDate().compareTo(o1.getDate());
        }
    };

    private Long mDate;
    private String mKey;
    private List<WeatherForecastItem> mForecastItems;

    public ForecastCache(Long date, String key, List<WeatherForecastItem> forecastItems) {
        mDate = date;
        mKey = key;
        mForecastItems = forecastItems;
    }

    public Long getDate() {
        return mDate;
    }
    public List<WeatherForecastItem> getForecastItems() {
        return mForecastItems;
    }
    public String getKey() {
        return mKey;
    }
    /**
     * Usable only with at least three items and a second item dated after currentDate; e.g. item 1
     * at 200 with currentDate 150 gives true, while a null or shorter list gives false.
     */
    public boolean isAvailable(Long currentDate) {
        return (mForecastItems != null && mForecastItems.size() > 2 &&
                mForecastItems.get(1).getDate() > currentDate);
    }
}
