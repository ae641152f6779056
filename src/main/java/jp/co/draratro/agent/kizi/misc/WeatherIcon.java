/*
 * Maps each weather condition type from the weather API to a drawable resource for display, with a
 * numeric id per entry. Lookups go through fromConditionType, which scans the constants in
 * declaration order and returns the first whose condition type is identical to the argument,
 * falling back to NONE. getIconResIdFor chains that lookup with the entry's icon. Several
 * conditions share one drawable, so an icon alone cannot tell which condition produced it.
 */
package jp.co.draratro.agent.kizi.misc;

import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType;

import jp.co.draratro.agent.client.AppResource;

public enum WeatherIcon {
    // @formatter:off
    NONE(0, WeatherConditionType.WEATHER_NONE, AppResource.DrawableRes.sagent_ic_weather_sunny),
    /**
     * NONE and this entry share the sunny drawable, so an unmatched condition is displayed as
     * sunny.
     */
    DAY_SUNNY(1, WeatherConditionType.WEATHER_DAY_SUNNY, AppResource.DrawableRes.sagent_ic_weather_sunny),
    DAY_MOSTLY_SUNNY(2, WeatherConditionType.WEATHER_DAY_MOSTLY_SUNNY, AppResource.DrawableRes.sagent_ic_weather_sun_partly_cloudy),
    DAY_PARTLY_SUNNY(3, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY, AppResource.DrawableRes.sagent_ic_weather_sun_mostly_cloudy),
    DAY_INTERMITTENT_CLOUDS(4, WeatherConditionType.WEATHER_DAY_INTERMITTENT_CLOUDS, AppResource.DrawableRes.sagent_ic_weather_sun_partly_cloudy),
    DAY_HAZY_SUNSHINE(5, WeatherConditionType.WEATHER_DAY_HAZY_SUNSHINE, AppResource.DrawableRes.sagent_ic_weather_hazy_sunshine),
    DAY_MOSTLY_CLOUDY(6, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY, AppResource.DrawableRes.sagent_ic_weather_sun_mostly_cloudy),
    DAY_CLOUDY(7, WeatherConditionType.WEATHER_DAY_CLOUDY, AppResource.DrawableRes.sagent_ic_weather_cloudy),
    DAY_DREARY_OVERCAST(8, WeatherConditionType.WEATHER_DAY_DREARY_OVERCAST, AppResource.DrawableRes.sagent_ic_weather_cloudy),
    /**
     * Ids skip values between entries, e.g. 8 is followed by 11, so an id is not the ordinal and
     * cannot be used to index values().
     */
    DAY_FOG(11, WeatherConditionType.WEATHER_DAY_FOG, AppResource.DrawableRes.sagent_ic_weather_fog),
    DAY_SHOWERS(12, WeatherConditionType.WEATHER_DAY_SHOWERS, AppResource.DrawableRes.sagent_ic_weather_showers),
    DAY_MOSTLY_CLOUDY_WITH_SHOWERS(13, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS, AppResource.DrawableRes.sagent_ic_weather_partly_sunny_with_showers),
    DAY_PARTLY_SUNNY_WITH_SHOWERS(14, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS, AppResource.DrawableRes.sagent_ic_weather_partly_sunny_with_light_rain),
    DAY_THUNDER_STORMS(15, WeatherConditionType.WEATHER_DAY_THUNDER_STORMS, AppResource.DrawableRes.sagent_ic_weather_thunderstorm),
    DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(16, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, AppResource.DrawableRes.sagent_ic_weather_thunderstorm),
    DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS(17, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS, AppResource.DrawableRes.sagent_ic_weather_thunderstorm),
    DAY_RAIN(18, WeatherConditionType.WEATHER_DAY_RAIN, AppResource.DrawableRes.sagent_ic_weather_rain),
    /**
     * Flurries use the sleet drawable, while the partly sunny flurries entry below uses the partly
     * cloudy sun drawable instead.
     */
    DAY_FLURRIES(19, WeatherConditionType.WEATHER_DAY_FLURRIES, AppResource.DrawableRes.sagent_ic_weather_sleet),
    DAY_MOSTLY_CLOUDY_WITH_FLURRIES(20, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES, AppResource.DrawableRes.sagent_ic_weather_sleet),
    DAY_PARTLY_SUNNY_WITH_FLURRIES(21, WeatherConditionType.WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES, AppResource.DrawableRes.sagent_ic_weather_sun_partly_cloudy),
    DAY_SNOW(22, WeatherConditionType.WEATHER_DAY_SNOW, AppResource.DrawableRes.sagent_ic_weather_snow),
    DAY_MOSTLY_CLOUDY_WITH_SNOW(23, WeatherConditionType.WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW, AppResource.DrawableRes.sagent_ic_weather_snow),
    DAY_ICE(24, WeatherConditionType.WEATHER_DAY_ICE, AppResource.DrawableRes.sagent_ic_weather_ice),
    DAY_SLEET(25, WeatherConditionType.WEATHER_DAY_SLEET, AppResource.DrawableRes.sagent_ic_weather_sleet),
    /**
     * Freezing rain reuses the snow drawable and the cold entry below reuses the ice drawable, so
     * grouping by icon differs from grouping by condition name.
     */
    DAY_FREEZING_RAIN(26, WeatherConditionType.WEATHER_DAY_FREEZING_RAIN, AppResource.DrawableRes.sagent_ic_weather_snow),
    DAY_RAIN_AND_SNOW(29, WeatherConditionType.WEATHER_DAY_RAIN_AND_SNOW, AppResource.DrawableRes.sagent_ic_weather_sleet),
    DAY_HOT(30, WeatherConditionType.WEATHER_DAY_HOT, AppResource.DrawableRes.sagent_ic_weather_hot),
    DAY_COLD(31, WeatherConditionType.WEATHER_DAY_COLD, AppResource.DrawableRes.sagent_ic_weather_ice),
    DAY_WINDY(32, WeatherConditionType.WEATHER_DAY_WINDY, AppResource.DrawableRes.sagent_ic_weather_windy),
    /**
     * Night entries start here; most use night drawables, but the thunderstorm entries and the
     * mostly cloudy flurries and snow entries share the day thunderstorm and sleet drawables.
     */
    NIGHT_CLEAR(33, WeatherConditionType.WEATHER_NIGHT_CLEAR, AppResource.DrawableRes.sagent_ic_weather_night),
    NIGHT_MOSTLY_CLEAR(34, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLEAR, AppResource.DrawableRes.sagent_ic_weather_cloudy_night),
    NIGHT_PARTLY_CLOUDY(35, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY, AppResource.DrawableRes.sagent_ic_weather_cloudy_night),
    NIGHT_INTERMITTENT_CLOUDS(36, WeatherConditionType.WEATHER_NIGHT_INTERMITTENT_CLOUDS, AppResource.DrawableRes.sagent_ic_weather_cloudy_night),
    NIGHT_HAZY_MOONLIGHT(37, WeatherConditionType.WEATHER_NIGHT_HAZY_MOONLIGHT, AppResource.DrawableRes.sagent_ic_weather_hazy_night),
    NIGHT_MOSTLY_CLOUDY(38, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY, AppResource.DrawableRes.sagent_ic_weather_night_mostly_coludy),
    NIGHT_PARTLY_CLOUDY_WITH_SHOWERS(39, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, AppResource.DrawableRes.sagent_ic_weather_cloudy_night_with_flurries),
    NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS(40, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, AppResource.DrawableRes.sagent_ic_weather_mostly_cloudy_night_with_showers),
    NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS(41, WeatherConditionType.WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS, AppResource.DrawableRes.sagent_ic_weather_thunderstorm),
    NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS(42, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS, AppResource.DrawableRes.sagent_ic_weather_thunderstorm),
    NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES(43, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, AppResource.DrawableRes.sagent_ic_weather_sleet),
    NIGHT_MOSTLY_CLOUDY_WITH_SNOW(44, WeatherConditionType.WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW, AppResource.DrawableRes.sagent_ic_weather_sleet),
    ; // @formatter:on

    private final int mId;
    private final WeatherConditionType mConditionType;
    /**
     * Android drawable resource id from AppResource, returned unchanged by getIconResId.
     */
    private final int iconResId;

    WeatherIcon(final int id, final WeatherConditionType conditionType, final int resId) {
        mId = id;
        mConditionType = conditionType;
        iconResId = resId;
    }

    public static WeatherIcon fromConditionType(final WeatherConditionType conditionType) {
        WeatherIcon defaultIcon = WeatherIcon.NONE;
        // Linear scan over every constant on each call, comparing by reference, which is how enum
        // constants of WeatherConditionType are told apart; a null argument matches no entry and
        // yields NONE.
        for (WeatherIcon item : WeatherIcon.values()) {
            if (item.getWeatherConditionType() == conditionType) {
                return item;
            }
        }
        return defaultIcon;
    }

    public static int getIconResIdFor(final WeatherConditionType conditionType) {
        // Always returns a drawable id, since an unknown or null type resolves through
        // fromConditionType to NONE and its sunny drawable.
        return fromConditionType(conditionType).getIconResId();
    }

    public int getIconResId() {
        return iconResId;
    }

    public WeatherConditionType getWeatherConditionType() {
        return mConditionType;
    }
}
