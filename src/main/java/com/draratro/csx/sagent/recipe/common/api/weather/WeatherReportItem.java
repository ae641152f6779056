/*
 * Pairs one forecast location with its list of forecast entries so they travel together as a
 * Transportable value. Both parts can be given to the constructor or set later, and each getter
 * returns exactly what was stored.
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

/**
 * 天気情報<br>
 * 予報地と天気情報
 *
 *
 */
public class WeatherReportItem implements Transportable {

    /** 位置情報 */
    private LocationItem mLocationItem;

    /** 天気情報 */
    private List<ForecastItem> mForecastItemList;

    /** 
     * コンストラクタ<br>
     * 初期化を行う。<br>
     */
    public WeatherReportItem() {
        // A default-built report holds null for both parts, so readers must check for null until
        // the setters are called.
        this.mLocationItem = null;
        this.mForecastItemList = null;
    }

    /**
     * 予報・予報地情報の設定<br>
     *
     * @param locationItem 位置情報
     * @param forecastItemList 予報地の天気情報
     */
    public WeatherReportItem(final LocationItem locationItem,
                             final List<ForecastItem> forecastItemList) {
        this.mLocationItem = locationItem;
        // The caller's list is stored as given, not copied, so later changes to that list show
        // through this report.
        this.mForecastItemList = forecastItemList;
    }

    /**
     * @return forecastItemList
     */
    public List<ForecastItem> getForecastItemList() {
        return this.mForecastItemList;
    }

    /**
     * 天気予報地の位置情報<br>
     *
     * @return 位置情報
     */
    public LocationItem getLocationItem() {
        return this.mLocationItem;
    }

    /**
     * 天気データリストの設定<br>
     *
     * @param forecastItemList 天気データリスト
     */
    public void setForecastItemList(final List<ForecastItem> forecastItemList) {
        this.mForecastItemList = forecastItemList;
    }

    /**
     * 位置情報の設置<br>
     *
     * @param locationItem 位置情報
     */
    public void setLocationItem(final LocationItem locationItem) {
        this.mLocationItem = locationItem;
    }
}
