/*
 * Holds a postal address as street, city, region and country strings, set only through the
 * constructors and read through getters.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * 住所データ.<br>
 * 
 */
public class StructuredPostalItem implements Transportable, Serializable {

    private String mStreet;

    private String mCity;

    private String mRegion;

    private String mCountry;

    /**
     * Copies the four references of the given item, which must not be null, so both objects share
     * the same strings.
     */
    public StructuredPostalItem(final StructuredPostalItem item) {
        mStreet = item.mStreet;
        mCity = item.mCity;
        mRegion = item.mRegion;
        mCountry = item.mCountry;
    }

    public StructuredPostalItem(final String street, final String city, final String region, final String country) {
        mStreet = street;
        mCity = city;
        mRegion = region;
        mCountry = country;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getStreet() {
        return mStreet;
    }

}
