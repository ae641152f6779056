package com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;

/**
 * Request of the weather recipe to the client: the command, the location it names (a place name,
 * a "lat,lng" string or a location key, any of which may be null), the temperature unit and
 * whether a slow location retry is allowed.
 */
public class WeatherReverseInvokerInput implements Transportable {

    private WeatherReverseInvokerCommand mCommandType;
    private String mLocationName;
    private String mLocationGps;
    private String mLocationKey;
    private WeatherTemperatureType mTemperatureType;
    private Boolean mAllowGpsUpdate;

    public WeatherReverseInvokerInput(WeatherReverseInvokerCommand commandType, String locationName,
            String locationGps, String locationKey, WeatherTemperatureType temperatureType,
            Boolean allowGpsUpdate) {
        mCommandType = commandType;
        mLocationName = locationName;
        mLocationGps = locationGps;
        mLocationKey = locationKey;
        mTemperatureType = temperatureType;
        mAllowGpsUpdate = allowGpsUpdate;
    }

    public WeatherReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public String getLocationGps() {
        return mLocationGps;
    }

    public String getLocationKey() {
        return mLocationKey;
    }

    public WeatherTemperatureType getTemperatureType() {
        return mTemperatureType;
    }

    /**
     * @return whether the location may be fetched again after a wait; null means not given
     */
    public Boolean getAllowGpsUpdate() {
        return mAllowGpsUpdate;
    }
}
