package com.draratro.csx.sagent.recipe.map.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

/**
 * save latitude and longitude of the location
 */
public class MapLocationInfo implements Transportable, SAgentSerializable {

    /**
     * Latitude
     */
    private Double mLatitude = null;

    /**
     * Longitude
     */
    private Double mLongitude = null;

    /** default constructor*/
    public MapLocationInfo() {
        // Both fields stay null until set through the two-argument constructor, so callers must
        // null-check the getters.
        super();
    }

    /**
     *
     * @param aLatitude latitude
     * @param aLongitude longitude
     */
    public MapLocationInfo(Double aLatitude, Double aLongitude) {
        // The boxed values are stored as given, so either one may be null.
        mLatitude = aLatitude;
        mLongitude = aLongitude;
    }

    /**
     * Get Latitude
     *
     * @return Returns mLatitude
     */
    public Double getLatitude() {
        // Returns null when the no-argument constructor was used.
        return mLatitude;
    }

    /**
     * Get longitude
     * @return Returns mLongitude
     */
    public Double getLongitude() {
        return mLongitude;
    }
}
