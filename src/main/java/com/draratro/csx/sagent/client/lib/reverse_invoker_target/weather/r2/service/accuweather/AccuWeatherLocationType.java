package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

/**
 * A enum defining location types.  <br>
 * 
 * This class is used to parse result of accuweather api. 
 *
 */
public enum AccuWeatherLocationType {
    UNKNOWN("unknown"),
    CITY("City"),
    POI("POI"),
    POSTALCODE("PostalCode"),
    LATLONG("LatLong");

    private final String mTypeName;

    private AccuWeatherLocationType(String name) {
        mTypeName = name;
    }

    /**
     * Compares without regard to case, so "city" gives CITY. A null or unmatched name gives
     * UNKNOWN, never null.
     */
    static public AccuWeatherLocationType getEnum(String name) {
        for (AccuWeatherLocationType type : AccuWeatherLocationType.values()) {
            if (type.getTypeName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getTypeName() {
        return mTypeName;
    }
}
