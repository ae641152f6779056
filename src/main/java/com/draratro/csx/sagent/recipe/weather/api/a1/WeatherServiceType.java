/*
 * Lists weather service choices. getEnum maps an exact constant name back to its value and returns
 * DEFAULT for null or unknown strings.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherServiceType implements Transportable {
    DEFAULT,
    ACCUWEATHER,
    ;

    public static WeatherServiceType getEnum(final String strType) {
        WeatherServiceType retType = DEFAULT;
        for (WeatherServiceType type : values()) {
            if (type.name().equals(strType)) {
                retType = type;
                break;
            }
        }
        return retType;
    }
}
