/*
 * Selects the temperature display unit by name, with Celsius as the fallback.
 */
package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 温度の表示単位<br>
 * ※デフォルトは「摂氏」<br>
 *
 *
 */
public enum WeatherTemperatureUnit implements Transportable {
    /** 摂氏  */
    CELSIUS,

    /** 華氏 */
    FAHRENHEIT;

    /**
     * 文字列一致でのenum取得
     * @param id 文字列
     * @return 取得されたEnum
     */
    public static WeatherTemperatureUnit getEnum(final String id) {
        // Lookup is an exact, case-sensitive name match: "FAHRENHEIT" matches, but "fahrenheit",
        // null or any other string returns CELSIUS.
        WeatherTemperatureUnit out = CELSIUS;
        for (final WeatherTemperatureUnit elm : WeatherTemperatureUnit.values()) {
            if (elm.name().equals(id)) {
                out = elm;
                break;
            }
        }
        return out;
    }
}
