/*
 * Maps integer unit ids to named units; getEnum scans the constants for a matching id.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

/**
 * A enum defining unit types.  <br>
 * This class is used to parse result of accuweather api.
 * 
 *
 */
public enum AccuWeatherUnitType {
    /**
     * Ids run from 0 to 22 in declaration order, so each id equals the constant's ordinal.
     */
    FEET(0),
    INCHES(1),
    MILES(2),
    MILLIMETER(3),
    CENTIMETER(4),
    METER(5),
    KILOMETER(6),
    KILOMETERSPERHOUR(7),
    KNOTS(8),
    MILESPERHOUR(9),
    METERSPERSECOND(10),
    HECTOPASCALS(11),
    INCHESOFMERCURY(12),
    KILOPASCALS(13),
    MILLIBARS(14),
    MILLIMETERSOFMERCURY(15),
    POUNDSPERSQUAREINCH(16),
    CELSIUS(17),
    FAHRENHEIT(18),
    KELVIN(19),
    PERCENT(20),
    FLOAT(21),
    INTEGER(22);
    private final int mId;

    private AccuWeatherUnitType(int id) {
        mId = id;
    }

    /**
     * Returns null for an unknown id, not a fallback constant: getEnum(17) gives CELSIUS and
     * getEnum(23) gives null, so callers must check.
     */
    static public AccuWeatherUnitType getEnum(int id) {
        for (AccuWeatherUnitType unitType : AccuWeatherUnitType.values()) {
            if (unitType.getId() == id) {
                return unitType;
            }
        }
        return null;
    }

    public int getId() {
        return mId;
    }
}
