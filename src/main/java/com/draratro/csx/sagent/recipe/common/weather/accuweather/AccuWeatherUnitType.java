package com.draratro.csx.sagent.recipe.common.weather.accuweather;

/**
 * Measurement units reported by AccuWeather, each with a numeric id.
 */

public enum AccuWeatherUnitType {

    /**
     * Each id is the numeric value the service reports for the unit; getEnum relies on every id
     * being unique.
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

    /**
     * Constructor.
     *
     * @param id numeric id of the unit
     */
    private AccuWeatherUnitType(final int id) {
        mId = id;
    }

    /**
     * The ID associated with this enum.
     */
    public int getId() {
        return mId;
    }

    /**
     * Looks up the enum value for the int value provided. Value given must match the ID number for the enum.
     *
     * @param value Enum int value
     * @return enums AccuWeatherUnitType, or null if no value has that ID
     */
    public static AccuWeatherUnitType getEnum(final int value) {

        // Linear scan over all 23 constants; e.g. getEnum(18) returns FAHRENHEIT and getEnum(23)
        // returns null.
        for (AccuWeatherUnitType e : values()) {
            if (e.getId() == value) {
                return e;
            }
        }

        return null;
    }
}
