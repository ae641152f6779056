package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * What the weather recipe asks of the client; sent across the Transportable boundary.
 */
public enum WeatherReverseInvokerCommand implements Transportable {

    /** 指定した地点(地名・GPS・ロケーションキー)の天気を取得 */
    GET_WEATHER_REPORT,

    /** 現在地の天気を取得 */
    GET_WEATHER_REPORT_OF_CURRENT_LOCATION
}
