/*
 * Weather kinds compared by conditions; Unknown also matches days without a forecast.
 */
package com.velnenor.core.rules.condition.types.weather;

public enum WeatherType {
    Sunny, Cloudy, Rainy, Snowy, Other, Unknown,
}
