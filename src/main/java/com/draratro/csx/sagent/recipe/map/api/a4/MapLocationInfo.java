package com.draratro.csx.sagent.recipe.map.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

/**
 * map API data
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

    /**
     * Default constructor
     */
    public MapLocationInfo() {
        // Both fields stay null until set through the two-argument constructor, so callers must
        // null-check the getters.
        super();
    }

    /**
     * Constructor
     * @param aLatitude  latitude value
     * @param aLongitude longitude value
     */
    public MapLocationInfo(Double aLatitude, Double aLongitude) {
        // The boxed values are stored as given, so either one may be null.
        mLatitude = aLatitude;
        mLongitude = aLongitude;
    }

    /**
     * get latitude value
     * @return latitude
     */
    public Double getLatitude() {
        // Returns null when the no-argument constructor was used.
        return mLatitude;
    }

    /**
     * get longitude value
     * @return longitude
     */
    public Double getLongitude() {
        return mLongitude;
    }

}
