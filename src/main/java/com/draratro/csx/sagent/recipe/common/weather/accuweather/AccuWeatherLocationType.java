/*
 * Names the kinds of location record by their text label, and getEnum maps a label back to an
 * entry ignoring case.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

/**
 * Location type by AccuWeather Corp.
 */
public enum AccuWeatherLocationType {
    UNKNOWN("unknown"),  // Unknown Type.
    CITY("City"),
    POI("POI"),
    POSTALCODE("PostalCode"),
    LATLONG("LatLong");

    private final String mTypeName;

    AccuWeatherLocationType(String typeName) {
        mTypeName = typeName;
    }

    /**
     * equalsIgnoreCase returns false for null, so null or unmatched input yields UNKNOWN; for
     * example "city" returns CITY.
     */
    public static AccuWeatherLocationType getEnum(String typeName) {
        AccuWeatherLocationType ret = AccuWeatherLocationType.UNKNOWN;
        for (AccuWeatherLocationType locationType : AccuWeatherLocationType.values()) {
            if (locationType.getTypeName().equalsIgnoreCase(typeName)) {
                ret = locationType;
                break;
            }
        }
        return ret;
    }

    public String getTypeName() {
        return mTypeName;
    }
}
