/*
 * Holds a list of location entries, a list of forecast entries and a locale, and converts itself
 * to and from a SIMPLEJSON_1 string through the SAgent serializers. The string constructor parses
 * into a temporary instance and copies that instance's values through its getters. The getters
 * replace null fields with an empty list or the default locale and store that value, so a failed
 * parse still reads as empty lists.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.ForecastCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.item.LocationCache;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 本クラスは地点情報、天気情報、Localeのオブジェクトコンテナクラスである。
 * JSON文字列との相互変換に対応する。
 * <p>
 */
public class WeatherCache implements Transportable {

    /**
     * Stays null until a constructor sets it. The first getLocationCaches call replaces null with
     * an empty list.
     */
    private List<LocationCache> mLocationCaches = null;

    private List<ForecastCache> mForecastCaches = null;

    private Locale mLocale = null;

    public WeatherCache() {
    }

    /**
     * <p>
     * コンストラクタ
     * <p>
     * @param locationCache 地点情報
     * @param forecastCache 天気情報
     * @param locale 言語情報
     */
    public WeatherCache(LocationCache locationCache, ForecastCache forecastCache, Locale locale) {
        // Collections.singletonList returns an immutable one-element list, so callers cannot add
        // entries to it later.
        mLocationCaches = Collections.singletonList(locationCache);
        mForecastCaches = Collections.singletonList(forecastCache);
        mLocale = locale;
    }

    /**
     * <p>
     * コンストラクタ
     * <p>
     * @param cacheJsonStr キャッシュのJSON文字列
     */
    public WeatherCache(String cacheJsonStr) {
        // Holds the parsed temporary instance. It stays null if the parse throws, which selects
        // the reset branch below.
        WeatherCache cacheData = null;

        try {
            // JSONから変換
            final StreamSerializer simpleJson = SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
            // The parsed instance's getters already turn its null fields into empty lists or the
            // default locale, so the values copied below are the substituted ones.
            cacheData = simpleJson.deserialize(cacheJsonStr, WeatherCache.class);
        } catch (SAgentSerializationSyntaxException e) {
            // Only the syntax exception is caught here. Any other exception from the serializer
            // still leaves the constructor, after the finally block has reset the fields.
            cacheData = null;
        } finally {
            // The finally block runs on both the success and the failure path. On failure it nulls
            // every field, and the getters then supply the defaults.
            if (cacheData != null) {
                mLocationCaches = cacheData.getLocationCaches();
                mForecastCaches = cacheData.getForecastCaches();
                mLocale = cacheData.getLocale();
            } else {
                mLocationCaches = null;
                mForecastCaches = null;
                mLocale = null;
            }
        }
    }

    /**
     * <p>
     * コンストラクタ
     * </p>
     * @param locationCaches 地点情報
     * @param forecastCaches 天気情報
     * @param locale 言語情報
     */
    public WeatherCache(List<LocationCache> locationCaches, List<ForecastCache> forecastCaches, Locale locale) {
        // The lists are stored as given, without copying, so later changes the caller makes to
        // them show through this object.
        mLocationCaches = locationCaches;
        mForecastCaches = forecastCaches;
        mLocale = locale;
    }

    /**
     * On the first call a null list becomes an immutable empty list, so the result is never null.
     */
    public List<ForecastCache> getForecastCaches() {
        if (mForecastCaches == null) {
            mForecastCaches = Collections.emptyList();
        }
        return mForecastCaches;
    }

    public String getJsonStr() {
        // Writes the same SIMPLEJSON_1 format that the string constructor parses.
        final StreamSerializer simpleJson = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        return simpleJson.serializeToString(this);
    }

    public Locale getLocale() {
        if (mLocale == null) {
            // Locale.getDefault() is read once and stored, so later changes to the JVM default do
            // not change this object's locale.
            mLocale = Locale.getDefault();
        }
        return mLocale;
    }

    public List<LocationCache> getLocationCaches() {
        if (mLocationCaches == null) {
            mLocationCaches = Collections.emptyList();
        }
        return mLocationCaches;
    }

}
