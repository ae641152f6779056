package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * This enum is used to specify the unit of the temperature.
 * 
 */
public enum TemperatureUnit implements Transportable {
    /**
     * Specifies the unit of the temperature is Celsius.
     */
    CELSIUS(0, "Celsius"),
    /**
     * Specifies the unit of the temperature is Fahrenheit.
     */
    FAHRENHEIT(1, "Fahrenheit");


    /**
     * Codes and names are looked up by linear scan, so each must stay unique.
     */
    private TemperatureUnit(final int value, final String name) {
        mValue = value;
        mName = name;
    }


    /**
     * This converts an integer value to {@link TemperatureUnit} instance.
     * 
     * @param value
     *            the integer value of {@link TemperatureUnit}
     * @return the instance of {@link TemperatureUnit}
     */
    public static TemperatureUnit fromInt(final int value) {
        // Example: 0 gives CELSIUS, 1 gives FAHRENHEIT, and any other value gives null.
        for (TemperatureUnit unit : TemperatureUnit.values()) {
            if (unit.mValue == value) {
                return unit;
            }
        }
        return null;
    }


    /**
     * This converts a string to {@link TemperatureUnit} instance.
     * 
     * @param name
     *            the name of {@link TemperatureUnit}
     * @return the instance of {@link TemperatureUnit}
     */
    public static TemperatureUnit fromName(final String name) {
        // Exact and case-sensitive, so "celsius" gives null. A null name also gives null.
        for (TemperatureUnit unit : TemperatureUnit.values()) {
            if (unit.mName.equals(name)) {
                return unit;
            }
        }
        return null;
    }


    /**
     * This gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return mName;
    }


    /**
     * This gets the value.
     * 
     * @return the value
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Declared after the constructor but assigned once there. These fields are not final.
     */
    private int mValue;
    private String mName;
}
