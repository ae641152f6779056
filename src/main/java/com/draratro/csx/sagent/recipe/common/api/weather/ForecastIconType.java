package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 予報アイコンタイプ<br>
 *
 *
 */
public enum ForecastIconType implements Transportable {

    /** アイコンなし */
    WEATHER_NONE,

    /** 晴れ */
    WEATHER_SUNNY,

    /** 晴れ一時雲 */
    WEATHER_SUNNY_AND_CLOUDY,

    /** 晴れ一時雨 */
    WEATHER_SUNNY_AND_RAINY,

    /** 晴れ一時雪 */
    WEATHER_SUNNY_AND_SNOW,

    /** 晴れのち曇り */
    WEATHER_SUNNY_TO_CLOUDY,

    /** 晴れのち雨 */
    WEATHER_SUNNY_TO_RAINY,

    /** 晴れのち雪 */
    WEATHER_SUNNY_TO_SNOW,

    /** 曇り */
    WEATHER_CLOUDY,

    /** 曇り一時晴れ */
    WEATHER_CLOUDY_AND_SUNNY,

    /** 曇り一時雨 */
    WEATHER_CLOUDY_AND_RAINY,

    /** 曇り一時雪 */
    WEATHER_CLOUDY_AND_SNOW,

    /** 曇りのち晴れ */
    WEATHER_CLOUDY_TO_SUNNY,

    /** 曇りのち雨 */
    WEATHER_CLOUDY_TO_RAINY,

    /** 曇りのち雪 */
    WEATHER_CLOUDY_TO_SNOW,

    /** 雨 */
    WEATHER_RAINY,

    /** 雨一時晴れ */
    WEATHER_RAINY_AND_SUNNY,

    /** 雨一時曇り */
    WEATHER_RAINY_AND_CLOUDY,

    /** 雨一時雪 */
    WEATHER_RAINY_AND_SNOW,

    /** 雨のち晴れ */
    WEATHER_RAINY_TO_SUNNY,

    /** 雨のち曇り */
    WEATHER_RAINY_TO_CLOUDY,

    /** 雨のち雪 */
    WEATHER_RAINY_TO_SNOW,

    /** 大雨 */
    WEATHER_HEAVY_RAIN,

    /** 雪 */
    WEATHER_SNOW,

    /** 雪一時晴れ */
    WEATHER_SNOW_AND_SUNNY,

    /** 雪一時曇り */
    WEATHER_SNOW_AND_CLOUDY,

    /** 雪一時あめ */
    WEATHER_SNOW_AND_RAINY,

    /** 雪のち晴れ */
    WEATHER_SNOW_TO_SUNNY,

    /** 雪のち曇り */
    WEATHER_SNOW_TO_CLOUDY,

    /** 雪のち雨 */
    WEATHER_SNOW_TO_RAINY,

    /** 大雪 */
    WEATHER_HEAVY_SNOW,

    /** 竜巻 */
    WEATHER_TORNADO,

    /** ハリケーン */
    WEATHER_HURRICANE,

    /** 雷雨 */
    WEATHER_THUNDERSTORM,

    /** 吹雪 */
    WEATHER_BLOWING_SNOW,

    /** 雹 */
    WEATHER_HAIL,

    /** 凍雨（霰） */
    WEATHER_SLEET,

    /** 濃い霧 */
    WEATHER_FOGGY,

    /** 風 */
    WEATHER_WINDY,

    /** 極寒 */
    WEATHER_COLD,

    /** 猛暑 */
    WEATHER_HOT;


    /**
     * idからイネーブルを取得する
     * @param id 種類を特定する文字列
     * @return 取得されたイネーブル
     */
    public static ForecastIconType getEnum(final String id) {
        // Any id that does not exactly match a constant name, including null, lowercase or an
        // empty string, falls back to WEATHER_NONE, so callers never receive null. Renaming a
        // constant changes which strings are accepted.
        ForecastIconType out = WEATHER_NONE;
        for (final ForecastIconType elm : ForecastIconType.values()) {
            if (elm.name().equals(id)) {
                out = elm;
                break;
            }
        }
        return out;
    }
}
