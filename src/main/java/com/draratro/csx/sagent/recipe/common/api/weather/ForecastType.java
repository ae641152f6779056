package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 予報タイプ<br>
 *
 * ※アイコンの種類<br>
 * 昼タイプ、夜タイプが存在するので注意<br>
 *
 *
 */
public enum ForecastType implements Transportable {

    /** アイコンなし */
    WEATHER_NONE,

    /** 昼 晴れ */
    WEATHER_DAY_SUNNY,

    /** 昼 晴れ */
    WEATHER_DAY_MOSTLY_SUNNY,

    /** 昼 晴れ */
    WEATHER_DAY_PARTLY_SUNNY,

    /** 昼 晴れ */
    WEATHER_DAY_INTERMITTENT_CLOUDS,

    /** 昼 晴れ */
    WEATHER_DAY_HAZY_SUNSHINE,

    /** 昼 曇り */
    WEATHER_DAY_MOSTLY_CLOUDY,

    /** 昼 曇り */
    WEATHER_DAY_CLOUDY,

    /** 昼 曇り */
    WEATHER_DAY_DREARY_OVERCAST,

    /** 昼 曇り */
    WEATHER_DAY_FOG,

    /** 昼 雨 */
    WEATHER_DAY_SHOWERS,

    /** 昼 雨 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SHOWERS,

    /** 昼 雨 */
    WEATHER_DAY_PARTLY_SUNNY_WITH_SHOWERS,

    /** 昼 雨 */
    WEATHER_DAY_THUNDER_STORMS,

    /** 昼 雨 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,

    /** 昼 雨 */
    WEATHER_DAY_PARTLY_SUNNY_WITH_THUNDER_STORMS,

    /** 昼 雨 */
    WEATHER_DAY_RAIN,

    /** 昼 雪 */
    WEATHER_DAY_FLURRIES,

    /** 昼 雪 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_FLURRIES,

    /** 昼 雪 */
    WEATHER_DAY_PARTLY_SUNNY_WITH_FLURRIES,

    /** 昼 雪 */
    WEATHER_DAY_SNOW,

    /** 昼 雪 */
    WEATHER_DAY_MOSTLY_CLOUDY_WITH_SNOW,

    /** 昼 その他 */
    WEATHER_DAY_ICE,

    /** 昼 その他 */
    WEATHER_DAY_SLEET,

    /** 昼 その他 */
    WEATHER_DAY_FREEZING_RAIN,

    /** 昼 その他 */
    WEATHER_DAY_RAIN_AND_SNOW,

    /** 昼 その他 */
    WEATHER_DAY_HOT,

    /** 昼 その他 */
    WEATHER_DAY_COLD,

    /** 昼 その他 */
    WEATHER_DAY_WINDY,

    /** 夜 晴れ */
    WEATHER_NIGHT_CLEAR,

    /** 夜 晴れ */
    WEATHER_NIGHT_MOSTLY_CLEAR,

    /** 夜 晴れ */
    WEATHER_NIGHT_PARTLY_CLOUDY,

    /** 夜 晴れ */
    WEATHER_NIGHT_INTERMITTENT_CLOUDS,

    /** 夜 晴れ */
    WEATHER_NIGHT_HAZY_MOONLIGHT,

    /** 夜 曇り */
    WEATHER_NIGHT_MOSTLY_CLOUDY,

    /** 夜 雨 */
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,

    /** 夜 雨 */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,

    /** 夜 雨（雪） */
    WEATHER_NIGHT_PARTLY_CLOUDY_WITH_THUNDER_STORMS,

    /** 夜 雨（雪） */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_THUNDER_STORMS,

    /** 夜 雪 */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,

    /** 夜 雪 */
    WEATHER_NIGHT_MOSTLY_CLOUDY_WITH_SNOW;

    /**
     * idからイネーブルを取得する
     * @param id 種類を特定する文字列
     * @return 取得されたイネーブル
     */
    public static ForecastType getEnum(final String id) {
        // Any id that does not exactly match a constant name, including null or a differently
        // cased string, yields WEATHER_NONE instead of null. Matching is on the constant name, so
        // renaming or reordering day and night constants changes results for stored strings.
        ForecastType out = WEATHER_NONE;
        for (final ForecastType elm : ForecastType.values()) {
            if (elm.name().equals(id)) {
                out = elm;
                break;
            }
        }
        return out;
    }
}
