/*
 * Lists the two temperature units.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherTemperatureType implements Transportable {
    CELSIUS,
    FAHRENHEIT,
    ;

    /**
     * Falls back to CELSIUS for null or unmatched input. For example, lower-case "fahrenheit"
     * yields CELSIUS, not FAHRENHEIT, because matching is case-sensitive.
     */
    public static WeatherTemperatureType getEnum(final String strType) {
        WeatherTemperatureType retType = CELSIUS;
        for (WeatherTemperatureType type : values()) {
            if (type.name().equals(strType)) {
                retType = type;
                break;
            }
        }
        return retType;
    }
}
