/*
 * Holds the values of a weather presentation in five mutable fields. Each field is written by its
 * own setter and returned unchanged by the matching getter. Every field starts null and nothing
 * checks or copies what is stored, so a getter returns null until its setter has run. The setters
 * may be called in any order.
 */
package com.draratro.csx.sagent.recipe.weather.presentation.p2;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;

/**
 * This is presentation API for weather.
 */
final public class WeatherPresentationImplement extends WeatherPresentation {

    private WeatherPresentationCommandType mCommandType = null;
    private WeatherReport mReport = null;
    /**
     * The date bounds are boxed Longs so null can stand for an unset bound. This class puts no
     * unit on them and does not check that start precedes end.
     */
    private Long mDateStart = null;
    private Long mDateEnd = null;
    private WeatherDateState mDateState = null;

    /**
     * Return weather presentation command type
     * @return weatherPresentation command type or null
     * @see WeatherPresentationCommandType
     */
    @Override
    public WeatherPresentationCommandType getCommandType() {
        return mCommandType;
    }

    /**
     * This return weather.
     * @return  WeatherReport
     * @see WeatherReport
     */
    @Override
    public WeatherReport getWeatherReport() {
        return mReport;
    }

    /**
     * Overwrites any earlier command type; passing null returns getCommandType to its unset state.
     */
    public void setCommandType(WeatherPresentationCommandType commandType) {
        mCommandType = commandType;
    }

    public void setWeatherReport(WeatherReport report) {
        mReport = report;
    }

    @Override
    public WeatherDateState getDateState() {
        return mDateState;
    }

    public void setDateState(WeatherDateState dateState) {
        mDateState = dateState;
    }

    @Override
    public Long getDateStart() {
        return mDateStart;
    }

    public void setDateStart(Long dateStart) {
        mDateStart = dateStart;
    }

    @Override
    public Long getDateEnd() {
        return mDateEnd;
    }

    public void setDateEnd(Long dateEnd) {
        mDateEnd = dateEnd;
    }

}
