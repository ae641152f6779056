/*
 * Mutable description of a place. It holds a key, administrative names from country down to point
 * of interest, alternative names, display and speech forms of the name, and coordinates. There are
 * three constructors: an empty one, a copy constructor and a full-argument one. Only the copy
 * constructor duplicates the otherNames list. The full constructor, setOtherNames and
 * getOtherNames all share the caller's list. Every field is a reference and may be null, including
 * latitude and longitude.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This class represents weather location information.
 * </p>
 */
public class WeatherLocationItem implements Transportable {
    /** Location key */
    private String mKey;
    /** Country code */
    private String mCountryCode;
    /** Country name */
    private String mCountryName;
    /**
     *  This Matches State/Province/Prefecture name for some countries
     */
    private String mStateName;
    /** County name */
    private String mCountyName;
    /** City name */
    private String mCityName;
    /**
     * Place name
     */
    private String mPlaceName;
    /**
     * Point of Interest name (shops,station,airport,school,station,shelter, etc.)
     */
    private String mPoiName;
    /** Location's other names, such as aliases */
    private List<String> mOtherNames;
    /** Display name for location */
    private String mNameDisp;
    /** Tts name for location */
    private String mNameTts;
    /** Short display name for location */
    private String mShortNameDisp;
    /** Short Tts name for location */
    private String mShortNameTts;
    /** Latitude */
    private Double mLatitude;
    /** Longitude */
    private Double mLongitude;

    /**
     * Every field is set to null explicitly, which matches Java's defaults. A new item therefore
     * has no key, no names and no coordinates until its setters run.
     */
    public WeatherLocationItem () {
        mKey = null;
        mCountryCode = null;
        mCountryName = null;
        mStateName = null;
        mCountyName = null;
        mCityName = null;
        mPlaceName = null;
        mPoiName = null;
        mOtherNames = null;
        mNameDisp = null;
        mNameTts = null;
        mShortNameDisp = null;
        mShortNameTts = null;
        mLatitude = null;
        mLongitude = null;
    }

    /**
     * Copy constructor.
     * @param item - Source for copy
     */
    public WeatherLocationItem (final WeatherLocationItem item) {
        // The source item must not be null, or the first field read throws NullPointerException.
        mKey = item.mKey;
        mCountryCode = item.mCountryCode;
        mCountryName = item.mCountryName;
        mCountyName = item.mCountyName;
        mStateName = item.mStateName;
        mCityName = item.mCityName;
        mPlaceName = item.mPlaceName;
        mPoiName = item.mPoiName;
        // A fresh ArrayList is used so that adding to or removing from one item's names leaves the
        // other item's list unchanged. The String elements themselves are shared.
        if (item.mOtherNames != null) {
            mOtherNames = new ArrayList<String>();
            mOtherNames.addAll(item.mOtherNames);
        } else {
            // A null source list stays null rather than becoming empty, so the copy keeps the
            // difference between no list and an empty list.
            mOtherNames = null;
        }
        mNameDisp = item.mNameDisp;
        mNameTts = item.mNameTts;
        mShortNameDisp = item.mShortNameDisp;
        mShortNameTts = item.mShortNameTts;
        mLatitude = item.mLatitude;
        mLongitude = item.mLongitude;
    }

    /**
     * countyName comes before stateName in this parameter list, which is the reverse of the field
     * declaration order. Both are String, so swapping the two arguments still compiles and
     * silently stores each value in the wrong field.
     */
    public WeatherLocationItem (final String key, final String countryCode, final String countryName, final String countyName, final String stateName, final String cityName, final String placeName, final String poiName,
                                final List<String> otherNames, final String nameDisp, final String nameTts, final String shortNameDisp, final String shortNameTts, final Double latitude, final Double longitude) {
        mKey = key;
        mCountryCode = countryCode;
        mCountryName = countryName;
        mCountyName = countyName;
        mStateName = stateName;
        mCityName = cityName;
        mPlaceName = placeName;
        mPoiName = poiName;
        // Unlike the copy constructor, this keeps the caller's list itself. Later changes made
        // through either reference affect both.
        mOtherNames = otherNames;
        mNameDisp = nameDisp;
        mNameTts = nameTts;
        mShortNameDisp = shortNameDisp;
        mShortNameTts = shortNameTts;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getCityName () {
        return mCityName;
    }

    public String getCountryCode () {
        return mCountryCode;
    }

    public String getCountryName () {
        return mCountryName;
    }

    public String getCountyName () {
        return mCountyName;
    }

    public String getKey () {
        return mKey;
    }

    /**
     * Returns a boxed Double that is null when no coordinate has been set. Unboxing it without a
     * check throws NullPointerException.
     */
    public Double getLatitude () {
        return mLatitude;
    }

    public Double getLongitude () {
        return mLongitude;
    }

    public String getNameDisp () {
        return mNameDisp;
    }

    public String getNameTts () {
        return mNameTts;
    }

    /**
     * Returns the internal list, not a copy. Modifying the returned list modifies this item.
     */
    public List<String> getOtherNames () {
        return mOtherNames;
    }

    public String getPlaceName () {
        return mPlaceName;
    }

    public String getPoiName () {
        return mPoiName;
    }


    public String getShortNameDisp () {
        return mShortNameDisp;
    }

    public String getShortNameTts () {
        return mShortNameTts;
    }

    public String getStateName () {
        return mStateName;
    }

    public void setCityName (final String cityName) {
        mCityName = cityName;
    }

    public void setCountryCode (final String countryCode) {
        mCountryCode = countryCode;
    }

    public void setCountryName (final String countryName) {
        mCountryName = countryName;
    }

    public void setCountyName (final String countyName) {
        mCountyName = countyName;
    }

    public void setKey (final String key) {
        mKey = key;
    }

    public void setLatitude (final Double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude (final Double longitude) {
        mLongitude = longitude;
    }

    public void setNameDisp (final String nameDisp) {
        mNameDisp = nameDisp;
    }

    public void setNameTts (final String nameTts) {
        mNameTts = nameTts;
    }

    /**
     * Stores the given list by reference, just as the full constructor does. A null value clears
     * the names.
     */
    public void setOtherNames (final List<String> otherNames) {
        mOtherNames = otherNames;
    }

    public void setPlaceName (final String placeName) {
        mPlaceName = placeName;
    }

    public void setPoiName (final String poiName) {
        mPoiName = poiName;
    }
    

    public void setShortNameDisp (final String shortNameDisp) {
        mShortNameDisp = shortNameDisp;
    }

    public void setShortNameTts (final String shortNameTts) {
        mShortNameTts = shortNameTts;
    }

    public void setStateName (final String stateName) {
        mStateName = stateName;
    }
}
