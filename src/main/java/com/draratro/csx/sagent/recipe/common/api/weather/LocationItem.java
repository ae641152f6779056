package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 地域を表すLocationItem<br>
 *
 *
 */
public class LocationItem implements Transportable {
    /** 国名 */
    private String  mCountryName;

    /** 都道府県（州名) */
    private String mStateName;

    /** 地域（地方）名*/
    private String mPlaceName;

    /** 緯度 */
    private Double mLatitude;

    /** 経度 */
    private Double mLongitude;

    /** タイムゾーンの地域名 */
    private String mTimeZoneName;

    /** 地方コード*/
    private String mKey;

    /** コンストラクタ */
    public LocationItem() {
        // Every field starts out null, so callers must check each getter, including the boxed
        // latitude and longitude, before use.
        this.mKey            = null;
        this.mCountryName    = null;
        this.mStateName      = null;
        this.mPlaceName      = null;
        this.mLatitude       = null;
        this.mLongitude      = null;
        this.mTimeZoneName   = null;

    }

    /**
     * 地域クラスの内容を指定
     * @param key 地方コード
     * @param countryName 国名
     * @param stateName 州
     * @param placeName 地方名
     * @param latitude 緯度
     * @param longitude 経度
     * @param timeZoneName タイムゾーンの地方名
     */
    public LocationItem(final String key,
                 final String countryName,
                 final String stateName,
                 final String placeName,
                 final Double latitude,
                 final Double longitude,
                 final String timeZoneName) {
        // The values are stored as given with no checks; null is accepted for any field, and
        // latitude and longitude are not range-checked.
        this.mKey            = key;
        this.mCountryName    = countryName;
        this.mStateName      = stateName;
        this.mPlaceName      = placeName;
        this.mLatitude       = latitude;
        this.mLongitude      = longitude;
        this.mTimeZoneName   = timeZoneName;

    }

    /**
     * 国名の取得
     *
     * @return 国名
     */
    public String getCountryName() {
        return this.mCountryName;
    }

    /**
     * 地域識別子の取得
     *
     * @return 地域識別子
     */
    public String getKey() {
        return this.mKey;
    }

    /**
     * 緯度の取得
     *
     * @return 緯度
     */
    public Double getLatitude() {
        // Returns a boxed Double that may be null; unboxing it without a check throws
        // NullPointerException.
        return this.mLatitude;
    }

    /**
     * 経度の取得
     *
     * @return 経度
     */
    public Double getLongitude() {
        return this.mLongitude;
    }

    /**
     * 地域名の取得
     *
     * @return 地域名
     */
    public String getPlaceName() {
        return this.mPlaceName;
    }

    /**
     * 都道府県の取得.
     *
     * @return 都道府県(州)
     */
    public String getStateName() {
        return this.mStateName;
    }

    /**
     * タイムゾーンの取得.
     *
     * @return タイムゾーンの地方名
     */
    public String getTimeZoneName() {
        return this.mTimeZoneName;
    }

    /**
     * 国名の設定
     *
     * @param countryName 国名
     */
    public void setCountryName(final String countryName) {
        this.mCountryName = countryName;
    }

    /**
     * 地域ID（地方コード）を設定
     *
     * @param key 地方ID
     */
    public void setKey(final String key) {
        this.mKey = key;
    }

    /**
     * 緯度の設定
     *
     * @param latitude 緯度
     */
    public void setLatitude(final Double latitude) {
        this.mLatitude = latitude;
    }

    /**
     * 経度の設定
     *
     * @param longitude 経度
     */
    public void setLongitude(final Double longitude) {
        this.mLongitude = longitude;
    }

    /**
     * 地域名の設定
     *
     * @param placeName 地域名
     */
    public void setPlaceName(final String placeName) {
        this.mPlaceName = placeName;
    }

    /**
     * 都道府県（州）の設定
     *
     * @param stateName 都道府県（州）
     */
    public void setStateName(final String stateName) {
        this.mStateName = stateName;
    }

    /**
     * タイムゾーンの設定
     *
     * @param timeZoneName タイムゾーンの地方名
     */
    public void setTimeZoneName(final String timeZoneName) {
        this.mTimeZoneName = timeZoneName;
    }

}
