/*
 * Carries a location as a key, name parts running from country down to poi plus an other name,
 * nameDisp and nameTts names, and coordinates. All fields are independent mutable values with
 * plain getters and setters. No field is derived from another, and none is checked, so any of them
 * may be null.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class WeatherLocationInfo implements Transportable {
    private String mKey = null;
    private String mCountryName = null;
    private String mStateName = null;
    private String mCountyName = null;
    private String mCityName = null;
    private String mPlaceName = null;
    private String mPoiName = null;
    private String mOtherName = null;
    private String mNameDisp = null;
    private String mNameTts = null;
    /**
     * Boxed Doubles let an absent coordinate stay null instead of defaulting to 0.0. A value of
     * 0.0 is itself a valid latitude or longitude.
     */
    private Double mLatitude = null;
    private Double mLongitude = null;

    /**
     * Leaves every field null, so callers fill them in through the setters.
     */
    public WeatherLocationInfo() {
    }

    /**
     * Takes all twelve fields by position, ten of them Strings in a row. Swapping two name
     * arguments therefore compiles without error. The order is key, country, state, county, city,
     * place, poi, other, nameDisp, nameTts, latitude, longitude.
     */
    public WeatherLocationInfo(String key, String countryName, String stateName,
            String countyName, String cityName, String placeName, String poiName,
            String otherName, String nameDisp, String nameTts, Double latitude, Double longitude) {
        mKey = key;
        mCountryName = countryName;
        mStateName = stateName;
        mCountyName = countyName;
        mCityName = cityName;
        mPlaceName = placeName;
        mPoiName = poiName;
        mOtherName = otherName;
        mNameDisp = nameDisp;
        mNameTts = nameTts;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getCountyName() {
        return mCountyName;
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

    public String getNameDisp() {
        return mNameDisp;
    }

    public String getNameTts() {
        return mNameTts;
    }

    public String getOtherName() {
        return mOtherName;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public String getPoiName() {
        return mPoiName;
    }

    public String getStateName() {
        return mStateName;
    }

    /**
     * The setter parameters reuse the field names, so the this. prefix is what reaches the field.
     * Without it the parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    public void setCountryName(String mCountryName) {
        this.mCountryName = mCountryName;
    }

    public void setCountyName(String mCountyName) {
        this.mCountyName = mCountyName;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public void setLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setNameDisp(String mNameDisp) {
        this.mNameDisp = mNameDisp;
    }

    public void setNameTts(String mNameTts) {
        this.mNameTts = mNameTts;
    }

    public void setOtherName(String mOtherName) {
        this.mOtherName = mOtherName;
    }

    public void setPlaceName(String mPlaceName) {
        this.mPlaceName = mPlaceName;
    }

    public void setPoiName(String mPoiName) {
        this.mPoiName = mPoiName;
    }

    public void setStateName(String mStateName) {
        this.mStateName = mStateName;
    }
}
