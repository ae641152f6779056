/*
 * Lists outcomes of a weather report: success, failures for missing data or an unknown location,
 * and several unsupported-date cases. getEnum maps an exact constant name back to its value.
 */
package com.draratro.csx.sagent.recipe.weather.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum WeatherReportState implements Transportable {
    NONE,
    SUCCESS,
    FAILED_NO_DATA,
    FAILED_UNKNOWN_LOCATION,
    NOT_SUPPORT_DATE,
    NOT_SUPPORT_DATE_PAST,
    NOT_SUPPORT_DATE_CURRENT,
    NOT_SUPPORT_DATE_HOURLY,
    NOT_SUPPORT_DATE_DAILY,
    NOT_SUPPORT_DATE_DURATION,
    ;

    /**
     * Falls back to NONE for null or unmatched strings, so an unreadable state becomes NONE rather
     * than SUCCESS or any failure.
     */
    public static WeatherReportState getEnum(final String strType) {
        WeatherReportState retType = NONE;
        for (WeatherReportState type : values()) {
            if (type.name().equals(strType)) {
                retType = type;
                break;
            }
        }
        return retType;
    }
}
