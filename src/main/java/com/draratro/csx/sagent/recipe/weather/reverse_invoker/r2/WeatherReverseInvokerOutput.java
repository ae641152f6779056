package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;

/**
 * Answer of the client to the weather recipe: the state of the lookup and, on success, the report.
 */
public class WeatherReverseInvokerOutput implements Transportable {

    private WeatherReportState mWeatherReportState;
    private WeatherReport mWeatherReport;

    /**
     * @param weatherReportState state of the lookup
     * @param weatherReport      the report, null when the lookup failed
     */
    public WeatherReverseInvokerOutput(WeatherReportState weatherReportState, WeatherReport weatherReport) {
        mWeatherReportState = weatherReportState;
        mWeatherReport = weatherReport;
    }

    public WeatherReportState getWeatherReportState() {
        return mWeatherReportState;
    }

    public WeatherReport getWeatherReport() {
        return mWeatherReport;
    }
}
