/*
 * Describes one place for weather lookups. It holds a key, a country code, names from country down
 * to point of interest, a list of other names, display and text-to-speech forms of both a full and
 * a short name, and coordinates. Every field may be null and has a plain getter and setter with no
 * checks. Three constructors build an all-null item, a copy of another item, or a fully specified
 * item.
 */
package com.draratro.csx.sagent.recipe.weather.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather Location Item a4 API
 */
public class WeatherLocationItem implements Transportable {

    /**
     * Starts with every field null, the same state Java's default field values would give; callers
     * then fill it in through the setters.
     */
    public WeatherLocationItem() {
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
     * Copies another item field by field. The otherNames list gets a new ArrayList holding the
     * same strings, so adding to or removing from one item's list does not affect the other.
     * aSource must not be null, or the first field read throws NullPointerException.
     */
    public WeatherLocationItem(WeatherLocationItem aSource) {
        mKey = aSource.mKey;
        mCountryCode = aSource.mCountryCode;
        mCountryName = aSource.mCountryName;
        mCountyName = aSource.mCountyName;
        mStateName = aSource.mStateName;
        mCityName = aSource.mCityName;
        mPlaceName = aSource.mPlaceName;
        mPoiName = aSource.mPoiName;
        // This null check keeps a null list (no other names) distinct from an empty one, which is
        // copied into a new empty ArrayList.
        if (null != aSource.mOtherNames) {
            mOtherNames = new ArrayList<String>();
            mOtherNames.addAll(aSource.mOtherNames);
        } else {
            mOtherNames = null;
        }
        mNameDisp = aSource.mNameDisp;
        mNameTts = aSource.mNameTts;
        mShortNameDisp = aSource.mShortNameDisp;
        mShortNameTts = aSource.mShortNameTts;
        mLatitude = aSource.mLatitude;
        mLongitude = aSource.mLongitude;
    }

    /**
     * Stores each argument as given, including the aOtherNames list reference, so unlike the copy
     * constructor this item shares that list with the caller. The parameter order puts county
     * before state, unlike the field order, and swapping those two String arguments still
     * compiles.
     */
    public WeatherLocationItem(String aKey, String aCountryCode, String aCountryName, String aCountyName,
                               String aStateName, String aCityName, String aPlaceName, String aPoiName,
                               List<String> aOtherNames, String aNameDisp, String aNameTts, String aShortNameDisp,
                               String aShortNameTts, Double aLatitude, Double aLongitude) {
        mKey = aKey;
        mCountryCode = aCountryCode;
        mCountryName = aCountryName;
        mCountyName = aCountyName;
        mStateName = aStateName;
        mCityName = aCityName;
        mPlaceName = aPlaceName;
        mPoiName = aPoiName;
        mOtherNames = aOtherNames;
        mNameDisp = aNameDisp;
        mNameTts = aNameTts;
        mShortNameDisp = aShortNameDisp;
        mShortNameTts = aShortNameTts;
        mLatitude = aLatitude;
        mLongitude = aLongitude;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getCountryCode() {
        return mCountryCode;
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

    /**
     * Returns the stored list itself, so changes made through the returned list alter this item.
     */
    public List<String> getOtherNames() {
        return mOtherNames;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public String getPoiName() {
        return mPoiName;
    }

    public String getShortNameDisp() {
        return mShortNameDisp;
    }

    public String getShortNameTts() {
        return mShortNameTts;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setCityName(String aCityName) {
        mCityName = aCityName;
    }

    public void setCountryCode(String aCountryCode) {
        mCountryCode = aCountryCode;
    }

    public void setCountryName(String aCountryName) {
        mCountryName = aCountryName;
    }

    public void setCountyName(String aCountyName) {
        mCountyName = aCountyName;
    }

    public void setKey(String aKey) {
        mKey = aKey;
    }

    public void setLatitude(Double aLatitude) {
        mLatitude = aLatitude;
    }

    public void setLongitude(Double aLongitude) {
        mLongitude = aLongitude;
    }

    public void setNameDisp(String aNameDisp) {
        mNameDisp = aNameDisp;
    }

    public void setNameTts(String aNameTts) {
        mNameTts = aNameTts;
    }

    /**
     * Stores the reference without copying; the copy constructor is the only place here that
     * copies the list.
     */
    public void setOtherNames(List<String> aOtherNames) {
        mOtherNames = aOtherNames;
    }

    public void setPlaceName(String aPlaceName) {
        mPlaceName = aPlaceName;
    }

    public void setPoiName(String aPoiName) {
        mPoiName = aPoiName;
    }

    public void setShortNameDisp(String aShortNameDisp) {
        mShortNameDisp = aShortNameDisp;
    }

    public void setShortNameTts(String aShortNameTts) {
        mShortNameTts = aShortNameTts;
    }

    public void setStateName(String aStateName) {
        mStateName = aStateName;
    }

    private String mKey; // nullable
    private String mCountryCode; // nullable
    private String mCountryName; // nullable
    private String mStateName; // nullable
    private String mCountyName; // nullable
    private String mCityName; // nullable
    private String mPlaceName; // nullable
    private String mPoiName; // nullable
    private List<String> mOtherNames; // nullable
    private String mNameDisp; // display, nullable
    private String mNameTts; // tts, nullable
    private String mShortNameDisp; // display, nullable
    private String mShortNameTts; // tts, nullable
    /**
     * The coordinates are boxed Doubles so that a missing position is null rather than 0.0, which
     * would be a real point on the map.
     */
    private Double mLatitude; // nullable
    private Double mLongitude; // nullable
}
