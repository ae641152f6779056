package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service;

/**
 * Defines the result code of weather report 
 *
 */
public enum WeatherResultCode {
    SUCCESS,
    FAILED,
    UNKNOWN_LOCATION,
    NETWORK_ERROR;
}
