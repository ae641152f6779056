/*
 * Fetches a daily forecast from the AccuWeather REST API and turns it into a WeatherReport2.
 * getWeatherReportDaily resolves the request to location candidates (by key, then GPS text, then
 * name), picks one through a chain of distance, history and country rules tuned per locale by
 * EffectiveRangeSetting, then asks for the five-day forecast of that location's key and converts
 * each usable day. Every HTTP call goes through readUrl, which runs readUrlCore on a single-use
 * worker thread and turns network, syntax and availability failures into null so callers can fall
 * back. Host, protocol and API key are read from SAgentProperties on each request; the only fields
 * are the final logger, connectivity checker and properties.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather;

import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReport2;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReportRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherResultCode;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherService;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather.AccuWeatherDailyForecastsInfo.DailyForecastsInfo;
import com.draratro.csx.sagent.common.util.StringCheckPolicy;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConditionType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherIconType;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class AccuWeatherService implements WeatherService {
    /**
     * Joins language and country in the one case getLanguageTag sends both, giving "zh-TW" for
     * Locale.TAIWAN.
     */
    private static final String LANGUAGE_TAG_SEP = "-";

    /**
     * Selects the free-text search URL, whose JSON answer is an array; convertLocationInfo relies
     * on this value to pick the list type.
     */
    private static final int TYPE_ACCUWEATHER_LOCATION_TEXT_URL = 1;

    /**
     * Selects the lookup-by-key URL, whose JSON answer is a single object that convertLocationInfo
     * wraps into a one-element list.
     */
    private static final int TYPE_ACCUWEATHER_LOCATION_KEY_URL = 2;

    /**
     * Placeholders in {$...} form are filled by AccuWeatherUrlBuilder; alias=always is sent with
     * every text search.
     */
    private static final String ACCUWEATHER_LOCATION_TEXT_URL = "{$protocol}://{$hostName}/locations/v1/search?q={$location}&apikey={$apiKey}&language={$language}&alias=always";

    private static final String ACCUWEATHER_LOCATION_KEY_URL = "{$protocol}://{$hostName}/locations/v1/{$location}?apikey={$apiKey}&language={$language}";

    /**
     * The two forecast templates differ only in the metric flag, so the server's unit follows the
     * requested WeatherTemperatureType; getTemperature still converts if the response reports the
     * other unit.
     */
    private static final String ACCUWEATHER_FORECAST_DAILY_URL_CELSIUS = "{$protocol}://{$hostName}/forecasts/v1/daily/5day/{$locationKey}?apikey={$apiKey}&language={$language}&metric=true";

    private static final String ACCUWEATHER_FORECAST_DAILY_URL_FAHRENHEIT = "{$protocol}://{$hostName}/forecasts/v1/daily/5day/{$locationKey}?apikey={$apiKey}&language={$language}&metric=false";

    /**
     * Selector values for getNearlyLocationEffectiveRangeSetting, mapping to the current-location
     * radius and the history latitude and longitude tolerances of EffectiveRangeSetting.
     */
    private static final int SETTING_TYPE_EFFECTIVE_RANGE_FROM_CURRENT_LOCATION = 0;

    private static final int SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LATITUDE = 1;

    private static final int SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LONGITUDE = 2;

    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherService.class);

    /**
     * Checked before each HTTP request; when it reports no connection readUrlCore returns null
     * without opening a socket.
     */
    private final ConnectivityChecker mNetworkHelper;

    /**
     * Source of host name, protocol and the ACCUWEATHER_API_KEY value used to build every URL.
     */
    private final SAgentProperties mConfig;

    public AccuWeatherService(ConnectivityChecker pNetworkHelper, SAgentProperties pConfig) {
        mNetworkHelper = pNetworkHelper;
        mConfig = pConfig;
    }

    /*
     * (non-Javadoc)
     * @see com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherService#getWeatherReportDaily(com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReportRequest, java.util.Locale)
     */
    @Override
    public WeatherReport2 getWeatherReportDaily(WeatherReportRequest pRequest, Locale pLocale) {
        // The report is always returned, with a status set on every path; location and forecast
        // items are set only once their step succeeds.
        WeatherReport2 weatherReport = new WeatherReport2();
        List<AccuWeatherLocationInfo> infoList = null;
        // Matching Condition for Key
        if (StringUtils.isNotBlank(pRequest.getLocationKey())) {
            // A stored location key is tried first because it names one location exactly; the text
            // searches below run only if it yields null or an empty list.
            infoList = getAccuWeatherLocationInfoOfKey(pRequest.getLocationKey(), pLocale);
        }
        // Matching Condition for Text Location
        if (StringUtils.isNotBlank(pRequest.getLocationGps()) && (infoList == null || infoList.size() == 0)) {
            // getAccuWeatherLocationInfo returns null for no response or an empty array, but may
            // return an empty list when every entry fails isAvailableLocationInfo, so both cases
            // are tested before falling back.
            infoList = getAccuWeatherLocationInfoOfText(pRequest.getLocationGps(), pLocale);
        }
        // Matching Condition for Text Location
        if (StringUtils.isNotBlank(pRequest.getLocationName()) && (infoList == null || infoList.size() == 0)) {
            infoList = getAccuWeatherLocationInfoOfText(pRequest.getLocationName(), pLocale);
        }
        // Reaching here with nothing means every given identifier failed or none was given, e.g. a
        // request with only a blank key and blank name.
        if (infoList == null || infoList.size() == 0) {
            weatherReport.setStatus(WeatherResultCode.UNKNOWN_LOCATION);
            return weatherReport;
        }
        // The list is non-empty here, so getBestAccuWeatherLocationInfo reaches its size checks
        // with at least one entry and always returns a candidate.
        final AccuWeatherLocationInfo bestLocationInfo = getBestAccuWeatherLocationInfo(infoList, pRequest.getLatitude(),
                pRequest.getLongitude(), pRequest.getLocationHistory(), pLocale);
        weatherReport.setLocationItem(convertWeatherLocationItem(bestLocationInfo));
        // isAvailableLocationInfo guaranteed a non-null zone name; TimeZone.getTimeZone falls back
        // to GMT for an ID it does not know.
        TimeZone timeZone = TimeZone.getTimeZone(bestLocationInfo.getTimeZone().getName());
        mLogger.debug("[BestLocation] Key=[{}], AdministrativeArea=[{}], location=[{}], geo=[{}, {}]", bestLocationInfo.getKey(),
                bestLocationInfo.getAdministrativeArea().getLocalizedName(), bestLocationInfo.getLocalizedName(),
                bestLocationInfo.getGeoPosition().getLatitude(), bestLocationInfo.getGeoPosition().getLongitude());
        // A null here covers no network, a rejected URL, unreadable JSON or a missing
        // DailyForecasts array, and is reported as UNKNOWN_LOCATION.
        AccuWeatherDailyForecastsInfo infos = getAccuWeatherDailyForecastsInfo(bestLocationInfo.getKey(), pLocale, pRequest.getTemperatureType());
        if (infos == null) {
            weatherReport.setStatus(WeatherResultCode.UNKNOWN_LOCATION);
            return weatherReport;
        }
        List<WeatherForecastItem> items = getWeatherForecastItem(infos.getDailyForecasts(), timeZone, pRequest.getTemperatureType());
        // An empty list means the forecast arrived but no day passed validation or date parsing,
        // which is reported as FAILED rather than as a location problem.
        if (items.size() == 0) {
            weatherReport.setStatus(WeatherResultCode.FAILED);
            return weatherReport;
        }
        weatherReport.setStatus(WeatherResultCode.SUCCESS);
        weatherReport.setForecastItems(items);
        return weatherReport;
    }

    /**
     * Converts each usable forecast day in input order, silently dropping days with missing fields
     * or an unparseable date, so the result can be shorter than the input or empty.
     */
    private List<WeatherForecastItem> getWeatherForecastItem(List<DailyForecastsInfo> pList, TimeZone pTimeZone, WeatherTemperatureType pTemperatureType) {
        // Taken once as a template; each day clones it so entries never share one mutable
        // Calendar.
        Calendar targetDate = Calendar.getInstance();
        final List<WeatherForecastItem> retList = new ArrayList<WeatherForecastItem>();
        // The pattern expects a literal T and a numeric zone offset parsed by Z; Locale.ENGLISH
        // keeps parsing independent of the device locale.
        SimpleDateFormat analysisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        mLogger.debug("targetDate : {}", analysisFormat.format(targetDate.getTime()));
        for (DailyForecastsInfo info : pList) {
            if (!isAvailableDailyForecastsInfo(info)) {
                continue;
            }
            // Conversion of Date
            Calendar dayDate = (Calendar) targetDate.clone();
            // The zone is set before setTime; getTimeInMillis later yields the parsed instant,
            // while this zone governs the calendar's field view.
            dayDate.setTimeZone(pTimeZone);
            try {
                dayDate.setTime(analysisFormat.parse(info.getDate()));
            } catch (ParseException pe) {
                mLogger.warn("Not ISO8601 UTC Format : {}", info.getDate());
                dailyForecastsInfoLogger("UnAvailable", info);
                continue;
            }
            WeatherForecastItem item = convertWeatherForecastItem(dayDate, info, pTemperatureType);
            retList.add(item);
        }
        return retList;
    }

    /**
     * Debug trace of one forecast day; it dereferences Day and Temperature, so it is only called
     * for entries that already passed isAvailableDailyForecastsInfo.
     */
    private void dailyForecastsInfoLogger(String pType, DailyForecastsInfo pInfo) {
        mLogger.debug("[DailyForecastsInfo] {} : {}, {}, {}, {}, {}, {}", pType, pInfo.getDate(),
                pInfo.getDay().getIcon(), pInfo.getDay().getIconPhrase(), pInfo.getTemperature().getMaximum().getValue(),
                pInfo.getTemperature().getMinimum().getValue(), pInfo.getLink());
    }

    /**
     * Validates every field convertWeatherForecastItem reads, so that conversion cannot hit a
     * null; missing parent objects (Day, Temperature, Maximum, Minimum) surface as
     * NullPointerException and are caught below as unavailable.
     */
    private boolean isAvailableDailyForecastsInfo(DailyForecastsInfo pInfo) {
        try {
            if (pInfo.getDate() == null) {
                return false;
            }
            if (pInfo.getDay().getIcon() == null) {
                return false;
            }
            if (pInfo.getTemperature().getMaximum().getUnitType() == null) {
                return false;
            }
            if (pInfo.getTemperature().getMaximum().getValue() == null) {
                return false;
            }
            if (pInfo.getTemperature().getMinimum().getUnitType() == null) {
                return false;
            }
            if (pInfo.getTemperature().getMinimum().getValue() == null) {
                return false;
            }
        } catch (NullPointerException npe) {
            return false;
        }
        return true;
    }


    /**
     * Both temperatures are converted to the unit the caller asked for, and the same day icon
     * drives both the condition and icon types.
     */
    private WeatherForecastItem convertWeatherForecastItem(Calendar pDate, DailyForecastsInfo pInfo, WeatherTemperatureType pType) {
        AccuWeatherUnitType unit = getAccuWeatherUnitType(pType);
        WeatherForecastItem item = new WeatherForecastItem();
        item.setDate(pDate.getTimeInMillis());
        item.setMaxTemperature(getTemperature(pInfo.getTemperature().getMaximum().getUnitType(),
                pInfo.getTemperature().getMaximum().getValue(), unit));
        item.setMinTemperature(getTemperature(pInfo.getTemperature().getMinimum().getUnitType(),
                pInfo.getTemperature().getMinimum().getValue(), unit));
        item.setTemperatureType(pType);
        item.setWeatherConditionType(getWeatherConditionType(pInfo.getDay().getIcon()));
        item.setWeatherIconType(getWeatherIconType(pInfo.getDay().getIcon()));
        return item;
    }

    /**
     * AccuWeatherIconType.getEnum maps the numeric icon to one enum value that carries both the
     * condition and the display icon used here.
     */
    private WeatherConditionType getWeatherConditionType(Integer pIcon) {
        return AccuWeatherIconType.getEnum(pIcon).getWeatherConditionType();
    }

    private WeatherIconType getWeatherIconType(Integer pIcon) {
        return AccuWeatherIconType.getEnum(pIcon).getWeatherIconType();
    }


    /**
     * Any value other than FAHRENHEIT, CELSIUS included, selects Celsius, matching the URL choice
     * in getAccuWeatherDailyForecastsInfo.
     */
    private AccuWeatherUnitType getAccuWeatherUnitType(WeatherTemperatureType pTemperatureType) {
        switch (pTemperatureType) {
            case FAHRENHEIT:
                return AccuWeatherUnitType.FAHRENHEIT;
            default:
                return AccuWeatherUnitType.CELSIUS;
        }
    }

    /**
     * Builds the five-day forecast URL for one location key, fetches and parses it, and returns
     * null at any failure so getWeatherReportDaily can report UNKNOWN_LOCATION.
     */
    private AccuWeatherDailyForecastsInfo getAccuWeatherDailyForecastsInfo(String pKey, Locale pLocale, WeatherTemperatureType pTemperatureType) {
        AccuWeatherUrlBuilder urlBuilder = new AccuWeatherUrlBuilder();
        if (WeatherTemperatureType.FAHRENHEIT == pTemperatureType) {
            urlBuilder.setUrlBase(ACCUWEATHER_FORECAST_DAILY_URL_FAHRENHEIT);
        } else {
            urlBuilder.setUrlBase(ACCUWEATHER_FORECAST_DAILY_URL_CELSIUS);
        }
        urlBuilder.setLocationKey(pKey);
        urlBuilder.setLanguage(getLanguageTag(pLocale));
        urlBuilder.setHostName(mConfig.getHostName());
        urlBuilder.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        urlBuilder.setProtocol(mConfig.getProtocol());
        String destUrl = urlBuilder.getUrlStr();
        // Timing marks bracket only the network read, so parsing time is excluded from this trace
        // point.
        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_before_readUrl);
        String str = readUrl(destUrl);
        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_after_readUrl);
        if (str == null) {
            return null;
        }
        AccuWeatherDailyForecastsInfo info = convertDailyForecasts(str);
        if (info == null) {
            return null;
        }
        // A syntactically valid body without a DailyForecasts array is treated like a failed
        // fetch, so callers may assume the list is non-null.
        if (info.getDailyForecasts() == null) {
            return null;
        }
        return info;
    }

    /**
     * Only Locale.TAIWAN sends language and country; every other locale sends the language alone,
     * e.g. Locale.US gives "en" and Locale.TAIWAN gives "zh-TW".
     */
    private String getLanguageTag(Locale pLocale) {
        if (Locale.TAIWAN.equals(pLocale)) {
            return pLocale.getLanguage() + LANGUAGE_TAG_SEP + pLocale.getCountry();
        }
        return pLocale.getLanguage();
    }

    /**
     * pDistUnitType is the unit reported in the response and pSrcUnit the unit wanted; the value
     * is converted only when they differ, e.g. 70 F reported with Celsius wanted gives (70 - 32) *
     * 5 / 9 = 21.11.
     */
    private Integer getTemperature(Integer pDistUnitType, Float pTemperature, AccuWeatherUnitType pSrcUnit) {
        double dest = 0;
        final AccuWeatherUnitType dist = AccuWeatherUnitType.getEnum(pDistUnitType);
        if (pSrcUnit.equals(dist)) {
            dest = pTemperature.doubleValue();
        } else {
            if (pSrcUnit.equals(AccuWeatherUnitType.FAHRENHEIT)) {
                dest = pTemperature.doubleValue() * 9 / 5 + 32;
            } else {
                dest = (pTemperature.doubleValue() - 32) * 5 / 9;
            }
        }
        // Adding 0.41 away from zero and then truncating toward zero rounds a fraction of 0.59 or
        // more outward and drops anything smaller: 21.6 becomes 22.01 and then 22, 21.11 becomes
        // 21.52 and then 21, and -3.6 becomes -4.01 and then -4.
        if (0 > dest) {
            dest = dest - 0.41D;
        } else {
            dest = dest + 0.41D;
        }
        return (int) dest;
    }


    /**
     * Free-text search, used for both the GPS string and the location name.
     */
    private List<AccuWeatherLocationInfo> getAccuWeatherLocationInfoOfText(String pText, Locale pLocale) {
        return getAccuWeatherLocationInfo(pText, pLocale, TYPE_ACCUWEATHER_LOCATION_TEXT_URL);
    }

    private List<AccuWeatherLocationInfo> getAccuWeatherLocationInfoOfKey(String pText, Locale pLocale) {
        return getAccuWeatherLocationInfo(pText, pLocale, TYPE_ACCUWEATHER_LOCATION_KEY_URL);
    }

    /**
     * Any type other than the key type, unknown values included, falls back to the text-search
     * template.
     */
    private String getAccuWeatherLocationUrl(int pType) {
        if (pType == TYPE_ACCUWEATHER_LOCATION_KEY_URL) {
            return ACCUWEATHER_LOCATION_KEY_URL;
        } else {
            return ACCUWEATHER_LOCATION_TEXT_URL;
        }
    }

    /**
     * Builds the location URL for pType, fetches and parses it, and keeps only entries with every
     * field later code reads; returns null when the fetch or parse fails or the answer is empty.
     */
    private List<AccuWeatherLocationInfo> getAccuWeatherLocationInfo(String pText, Locale pLocale, int pType) {
        AccuWeatherUrlBuilder urlBuilder = new AccuWeatherUrlBuilder();
        urlBuilder.setUrlBase(getAccuWeatherLocationUrl(pType));
        urlBuilder.setLocation(pText);
        urlBuilder.setLanguage(getLanguageTag(pLocale));
        urlBuilder.setHostName(mConfig.getHostName());
        urlBuilder.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        urlBuilder.setProtocol(mConfig.getProtocol());
        String destUrl = urlBuilder.getUrlStr();
        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherLocationInfo_before_readUrl);
        String str = readUrl(destUrl);
        PerformanceLog.recordTime(TracePoint.C_AccuWeatherService_getAccuWeatherLocationInfo_after_readUrl);
        if (str == null) {
            return null;
        }
        List<AccuWeatherLocationInfo> list = convertLocationInfo(pType, str);
        if (list == null) {
            return null;
        }
        if (list.size() == 0) {
            return null;
        }
        // Filtering here lets getBestAccuWeatherLocationInfo, convertWeatherLocationItem and the
        // debug log dereference country, area, zone and position without null checks.
        final List<AccuWeatherLocationInfo> checkedList = new ArrayList<AccuWeatherLocationInfo>();
        for (AccuWeatherLocationInfo info : list) {
            if (isAvailableLocationInfo(info)) {
                checkedList.add(info);
            }
        }
        return checkedList;
    }

    /**
     * Checks the fields used downstream; a missing TimeZone, Country, AdministrativeArea or
     * GeoPosition object throws NullPointerException, which is caught and counted as unavailable.
     */
    private boolean isAvailableLocationInfo(AccuWeatherLocationInfo pInfo) {
        if (pInfo == null) {
            return false;
        }
        try {
            if (pInfo.getKey() == null) {
                return false;
            }
            if (pInfo.getLocalizedName() == null) {
                return false;
            }
            if (pInfo.getTimeZone().getName() == null) {
                return false;
            }
            if (pInfo.getCountry().getID() == null) {
                return false;
            }
            if (pInfo.getCountry().getLocalizedName() == null) {
                return false;
            }
            if (pInfo.getAdministrativeArea().getLocalizedName() == null) {
                return false;
            }
            if (pInfo.getGeoPosition().getLatitude() == null) {
                return false;
            }
            if (pInfo.getGeoPosition().getLongitude() == null) {
                return false;
            }
        } catch (NullPointerException npe) {
            return false;
        }
        return true;
    }

    /**
     * Returns null only on a syntax error; a key lookup that decodes to null yields an empty list,
     * so both request types reach callers as a list.
     */
    private List<AccuWeatherLocationInfo> convertLocationInfo(int pType, String pJsonStr) {

        try {
            StreamSerializer serializer = SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
            if (pType == TYPE_ACCUWEATHER_LOCATION_TEXT_URL) {
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // the serializer builds AccuWeatherLocationInfo elements rather than untyped maps.
                TypeToken<List<AccuWeatherLocationInfo>> typeToken = new TypeToken<List<AccuWeatherLocationInfo>>() {};
                Type type = typeToken.getType();
                final List<AccuWeatherLocationInfo> retLocation = (List<AccuWeatherLocationInfo>) serializer.deserialize(pJsonStr, type);
                return retLocation;
            } else {
                AccuWeatherLocationInfo retLocation = serializer.deserialize(pJsonStr, AccuWeatherLocationInfo.class);
                if (retLocation == null) {
                    return Collections.emptyList();
                } else {
                    return Collections.singletonList(retLocation);
                }
            }
        } catch (SAgentSerializationSyntaxException jse) {
            mLogger.warn("JsonSyntaxException #AccuWeatherLocationInfo {}", jse.getMessage());
            return null;
        }
    }

    /**
     * The location's localized name goes into exactly one of city, POI or place name, chosen by
     * AccuWeatherLocationType; any type other than CITY or POI becomes a place name.
     */
    private WeatherLocationItem convertWeatherLocationItem(AccuWeatherLocationInfo pInfo) {
        final WeatherLocationItem item = new WeatherLocationItem();
        item.setKey(pInfo.getKey());
        item.setCountryName(pInfo.getCountry().getLocalizedName());
        item.setStateName(pInfo.getAdministrativeArea().getLocalizedName());
        switch (AccuWeatherLocationType.getEnum(pInfo.getType())) {
            case CITY:
                item.setCityName(pInfo.getLocalizedName());
                break;
            case POI:
                item.setPoiName(pInfo.getLocalizedName());
                break;
            default:
                item.setPlaceName(pInfo.getLocalizedName());
                break;
        }
        item.setLatitude(pInfo.getGeoPosition().getLatitude());
        item.setLongitude(pInfo.getGeoPosition().getLongitude());
        return item;
    }

    /**
     * Parse failures are logged and returned as null so getAccuWeatherDailyForecastsInfo treats
     * them like a failed fetch.
     */
    private AccuWeatherDailyForecastsInfo convertDailyForecasts(String pJsonStr) {
        try {
            StreamSerializer serializer = SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
            final AccuWeatherDailyForecastsInfo retForecasts = serializer.deserialize(pJsonStr, AccuWeatherDailyForecastsInfo.class);
            return retForecasts;
        } catch (SAgentSerializationSyntaxException jse) {
            mLogger.warn("JsonSyntaxException #AccuWeatherDailyForecastsInfo {}", jse.getMessage());
            return null;
        }
    }

    /**
     * A single candidate is returned without computing ranges; otherwise the rules run in a fixed
     * order (nearest to the given coordinates, then near a history entry, then the Italian rank
     * rule) and the first candidate is the final fallback.
     */
    private AccuWeatherLocationInfo getBestAccuWeatherLocationInfo(List<AccuWeatherLocationInfo> pInfoList,
            Double pInPutlatitude, Double pInPutlongitude,
            List<WeatherLocationHistoryItem> pList, Locale pLocale) {
        if (pInfoList == null) {
            return null;
        }
        if (pInfoList.size() == 0) {
            return null;
        }
        if (pInfoList.size() == 1) {
            return pInfoList.get(0);
        }
        // True only for an Italian locale when some candidate lies in Italy; it switches all three
        // ranges to the narrower limit values of EffectiveRangeSetting, e.g. 1 instead of 150 for
        // the current-location radius.
        final boolean rangeLimit = getNearlyLocationRangeLimitSetting(pInfoList, pLocale);
        final double currentRange = getNearlyLocationEffectiveRangeSetting(pLocale,
                SETTING_TYPE_EFFECTIVE_RANGE_FROM_CURRENT_LOCATION,
                rangeLimit);
        final double hLat = getNearlyLocationEffectiveRangeSetting(pLocale,
                SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LATITUDE,
                rangeLimit);
        final double hLonfg = getNearlyLocationEffectiveRangeSetting(pLocale,
                SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LONGITUDE,
                rangeLimit);
        // Returns null when the request has no coordinates, so a request without GPS goes straight
        // to the history rule.
        AccuWeatherLocationInfo info = getNearlyLocation(pInfoList, pInPutlatitude, pInPutlongitude, currentRange);
        if (info != null) {
            return info;
        }
        info = getNearlyLocationFromList(pInfoList, pList, hLat, hLonfg);
        if (info != null) {
            return info;
        }
        info = getCountryLocationFromList(pInfoList, pLocale);
        if (info != null) {
            return info;
        }
        return pInfoList.get(0);
    }

    /**
     * Only an Italian-language locale with no country or country IT sets a target; the first
     * Italian candidate with rank below 75 is chosen, and every other locale returns null.
     */
    private AccuWeatherLocationInfo getCountryLocationFromList(List<AccuWeatherLocationInfo> pInfoList, Locale pLocale) {
        int targetRange = 0;
        String targetCountryCode = null;
        if (Locale.ITALY.getLanguage().equals(pLocale.getLanguage())) {
            if (StringUtils.isBlank(pLocale.getCountry()) || Locale.ITALY.getCountry().equals(pLocale.getCountry())) {
                targetCountryCode = Locale.ITALY.getCountry();
                targetRange = 75;
            }
        }
        if (targetCountryCode != null) {
            for (AccuWeatherLocationInfo info : pInfoList) {
                if (targetCountryCode.equals(info.getCountry().getID())) {
                    if (info.getRank().intValue() < targetRange) {
                        return info;
                    }
                }
            }
        }
        return null;
    }


    /**
     * History entries are checked in list order and, within each, candidates in list order, so the
     * earliest history entry with any match decides; the bounds are inclusive boxes in degrees,
     * not distances.
     */
    private AccuWeatherLocationInfo getNearlyLocationFromList(List<AccuWeatherLocationInfo> pInfoList, List<WeatherLocationHistoryItem> pList
            , double pRangeLat, double pRangeLong) {
        if (pList == null) {
            return null;
        }
        for (WeatherLocationHistoryItem historyItem : pList) {
            double latitude = historyItem.getLatitude();
            double longitude = historyItem.getLongitude();
            for (AccuWeatherLocationInfo info : pInfoList) {
                // Example with hLat 0.9 and hLonfg 1.19 from SETTING_EN: a history point at 35.0,
                // 139.0 matches a candidate at 35.8, 140.1 because both differences fall within
                // the bounds.
                if (Math.abs(latitude - info.getGeoPosition().getLatitude().doubleValue()) <= pRangeLat) {
                    if (Math.abs(longitude - info.getGeoPosition().getLongitude().doubleValue()) <= pRangeLong) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves the locale's row once per call and returns the column named by pType with or
     * without the limit; an unknown pType gives 0.
     */
    private double getNearlyLocationEffectiveRangeSetting(Locale pLocale, int pType, boolean pLimit) {
        EffectiveRangeSetting settingType = EffectiveRangeSetting.getEnum(pLocale);

        if (pType == SETTING_TYPE_EFFECTIVE_RANGE_FROM_CURRENT_LOCATION) {
            return settingType.getEffectiveRangeSettingForCurrentLocation(pLimit);
        } else if (pType == SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LATITUDE) {
            return settingType.getEffectiveRangeSettingForHistoryLatitude(pLimit);
        } else if (pType == SETTING_TYPE_EFFECTIVE_RANGE_FROM_LOCATION_IN_HISTORY_LONGITUDE) {
            return settingType.getEffectiveRangeSettingForHistoryLongitude(pLimit);
        } else {
            return 0d;
        }
    }

    /**
     * Uses the same Italian locale test as getCountryLocationFromList, and is true as soon as any
     * candidate's country ID is IT.
     */
    private boolean getNearlyLocationRangeLimitSetting(List<AccuWeatherLocationInfo> pInfoList, Locale pLocale) {
        String targetCountryCode = null;
        if (Locale.ITALY.getLanguage().equals(pLocale.getLanguage())) {
            if (StringUtils.isBlank(pLocale.getCountry()) || Locale.ITALY.getCountry().equals(pLocale.getCountry())) {
                targetCountryCode = Locale.ITALY.getCountry();
            }
        }
        if (targetCountryCode != null) {
            for (AccuWeatherLocationInfo info : pInfoList) {
                if (targetCountryCode.equals(info.getCountry().getID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the candidate closest to the given point, counting only those strictly nearer than
     * pImportantAccuracy; ties keep the earlier candidate and null coordinates return null.
     */
    private AccuWeatherLocationInfo getNearlyLocation(List<AccuWeatherLocationInfo> pInfoList,
            Double pLatitude, Double pLongitude, double pImportantAccuracy) {
        if (pLatitude == null) {
            return null;
        }
        if (pLongitude == null) {
            return null;
        }
        double range = pImportantAccuracy;
        AccuWeatherLocationInfo returnInfo = null;
        for (AccuWeatherLocationInfo infoLoop : pInfoList) {
            double calcRange = getDistance(pLatitude.doubleValue(), pLongitude.doubleValue(),
                    infoLoop.getGeoPosition().getLatitude().doubleValue(), infoLoop.getGeoPosition().getLongitude().doubleValue());
            // A NaN distance from acos fails both comparisons, so such a candidate is skipped
            // rather than chosen.
            if (calcRange < pImportantAccuracy) {
                if (calcRange < range) {
                    range = calcRange;
                    returnInfo = infoLoop;
                }
            }
        }
        return returnInfo;
    }

    /**
     * Great-circle distance by the spherical law of cosines on a sphere of radius 6378.137, so the
     * result is in kilometres; identical points give acos(1) = 0.
     */
    private double getDistance(double pLat1, double pLng1, double pLat2, double pLng2) {
        double earthRadius = 6378.137d;
        double rLat1 = pLat1 * Math.PI / 180;
        double rLng1 = pLng1 * Math.PI / 180;
        double rLat2 = pLat2 * Math.PI / 180;
        double rLng2 = pLng2 * Math.PI / 180;
        return earthRadius * Math.acos(Math.sin(rLat1) * Math.sin(rLat2) + Math.cos(rLat1) * Math.cos(rLat2) * Math.cos(rLng2 - rLng1));
    }

    /**
     * Per-locale tables of the three selection ranges, each with a normal value and a narrower
     * limit value chosen when getNearlyLocationRangeLimitSetting is true; an empty country acts as
     * the default row for its language.
     */
    private enum EffectiveRangeSetting {
        SETTING_JA("ja", "",
                150D, 1D,
                0.9011271810d, 0.009011272d,
                1.1119814220d, 0.011119814d),
        SETTING_EN("en", "",
                150D, 1D,
                0.9003522130d, 0.009003522d,
                1.1923490160d, 0.01192349d),
        SETTING_EN_US("en", "US",
                150D, 1D,
                0.9003522130d, 0.009003522d,
                1.1923490160d, 0.01192349d),
        SETTING_EN_GB("en", "GB",
                150D, 1D,
                0.7185224300d, 0.007185224d,
                1.2620191350d, 0.012620191d),
        SETTING_FR("fr", "",
                150D, 1D,
                0.8995594550d, 0.008995595d,
                1.2962685560d, 0.012962686d),
        SETTING_DE("de", "",
                150D, 1D,
                0.8987876490d, 0.008987876d,
                1.4296574780d, 0.014296575d),
        SETTING_IT("it", "",
                150D, 1D,
                0.9002479050d, 0.009002479d,
                1.2045841660d, 0.012045842d),
        SETTING_ES("es", "",
                150D, 1D,
                0.9004692440d, 0.009004692d,
                1.1790641830d, 0.011790642d);
        private final String mLanguage;
        private final String mCountry;
        private final double mForCurrentLocation;
        private final double mForCurrentLocationLimit;
        private final double mForHistoryLatitude;
        private final double mForHistoryLatitudeLimit;
        private final double mForHistoryLongitude;
        private final double mForHistoryLongitudeLimit;

        private EffectiveRangeSetting(String pLanguage, String pCountry, double pCurrent, double pCurrentLimit,
                double pHistoryLatitude, double pHistoryLatitudeLimit,
                double pHistoryLongitude, double pHistoryLongitudeLimit) {
            mLanguage = pLanguage;
            mCountry = pCountry;
            this.mForCurrentLocation = pCurrent;
            this.mForCurrentLocationLimit = pCurrentLimit;
            this.mForHistoryLatitude = pHistoryLatitude;
            this.mForHistoryLatitudeLimit = pHistoryLatitudeLimit;
            this.mForHistoryLongitude = pHistoryLongitude;
            this.mForHistoryLongitudeLimit = pHistoryLongitudeLimit;
        }

        /**
         * An exact language and country match wins and stops the scan; otherwise the last
         * language-only row seen is kept, and no match or a null locale gives SETTING_EN. E.g.
         * en_GB first records SETTING_EN, then breaks on SETTING_EN_GB; fr_CA gives SETTING_FR;
         * pt_BR gives SETTING_EN.
         */
        public static EffectiveRangeSetting getEnum(Locale pLocale) {
            if (pLocale == null) {
                return SETTING_EN;
            }
            EffectiveRangeSetting returnSetting = null;
            EffectiveRangeSetting[] settingList = values();
            String language = pLocale.getLanguage();
            String country = pLocale.getCountry();
            EffectiveRangeSetting settingLoop;
            for (int i = 0; i < settingList.length; i++) {
                settingLoop = settingList[i];
                if (settingLoop.getLanguage().equalsIgnoreCase(language)) {
                    if (settingLoop.getCountry().equalsIgnoreCase(country)) {
                        returnSetting = settingLoop;
                        break;
                    }
                    if ("".equals(settingLoop.getCountry())) {
                        returnSetting = settingLoop;
                    }
                }
            }
            if (returnSetting == null) {
                return SETTING_EN;
            } else {
                return returnSetting;
            }
        }

        public String getCountry() {
            return mCountry;
        }

        public double getEffectiveRangeSettingForCurrentLocation(boolean pLimit) {
            if (pLimit) {
                return mForCurrentLocationLimit;
            } else {
                return mForCurrentLocation;
            }
        }

        public double getEffectiveRangeSettingForHistoryLatitude(boolean pLimit) {
            if (pLimit) {
                return mForHistoryLatitudeLimit;
            } else {
                return mForHistoryLatitude;
            }
        }

        public double getEffectiveRangeSettingForHistoryLongitude(boolean pLimit) {
            if (pLimit) {
                return mForHistoryLongitudeLimit;
            } else {
                return mForHistoryLongitude;
            }
        }

        public String getLanguage() {
            return mLanguage;
        }
    }

    /**
     * Protected seam around HttpClient.execute, so a subclass can replace how the request is sent
     * while keeping the header, timeout and decoding steps of readUrlCore.
     */
    protected HttpResponse executeHttpUriRequest(final HttpClient httpClient, final HttpUriRequest httpGet) throws IOException {
        return httpClient.execute(httpGet);
    }

    /**
     * Runs readUrlCore on a fresh single-thread executor and blocks until it finishes; the request
     * object is created here so an interrupt of the calling thread can abort the socket work.
     */
    @SneakyThrows
    protected String readUrl(String pUrlStr) {
        final String urlStr = pUrlStr;
        final HttpUriRequest httpGet = new HttpGet(urlStr);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            Future<String> future = executorService.submit(new Callable<String>() {
                public String call() {
                    return readUrlCore(urlStr, httpGet);
                }
            });
            // future.get has no timeout; the 15000 ms connect and read timeouts in readUrlCore
            // bound the wait.
            return future.get();
        } catch (InterruptedException e) {
            // Aborting releases the connection the worker may be blocked on; the
            // InterruptedException is then rethrown unchecked through SneakyThrows.
            httpGet.abort();
            throw e;
        } catch (ExecutionException e) {
            // Any exception escaping readUrlCore, including checked ones rethrown by SneakyThrows,
            // is reported to callers as a null body.
            return null;
        } finally {
            // shutdownNow interrupts the worker if it is still running and ends its thread, since
            // a new executor is created on every call.
            executorService.shutdownNow();
        }
    }

    /**
     * Returns the whole response body as a String, or null when offline, when StringCheckPolicy
     * rejects the URL, or on an IOException; the response status code is not examined.
     */
    @SneakyThrows
    private String readUrlCore(String pUrlStr, HttpUriRequest pHttpRequest) {
        BufferedReader reader = null;
        InputStream in = null;
        // Both guards run before any client is created, so no connection is attempted for a
        // rejected URL or with no network.
        if (!mNetworkHelper.isConnected()) {
            return null;
        }
        if (!StringCheckPolicy.getInstance().matches(pUrlStr)) {
            return null;
        }
        try {
            // get the http entity as stream
            final HttpClient httpClient = new DefaultHttpClient();
            // 15000 ms each for connect and read, so a server that stops answering ends the
            // request with an IOException.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
            final HttpUriRequest httpRequest = pHttpRequest;
            // Try to set the Accept-Encoding header to reduce data size.
            // If the response does not have Content-Encoding matching gzip,
            // gzip decompression isn't performed.
            httpRequest.addHeader("Accept-Encoding", "gzip");
            final HttpResponse response = executeHttpUriRequest(httpClient, httpRequest);
            // get input stream in order to read by
            in = response.getEntity().getContent();

            final Header contentEncoding = response.getEntity().getContentEncoding();
            String charset = EntityUtils.getContentCharSet(response.getEntity());
            if (StringUtils.isBlank(charset)) {
                // When default charset is not indicated by HTTP header, utf-8 is used.
                charset = "UTF-8";
            }

            // Decompress data from stream if it is gzip format
            if (null != contentEncoding && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), charset));
            } else {
                reader = new BufferedReader(new InputStreamReader(in, charset));
            }

            if (reader == null) {
                return null;
            }
            // Reads in 1024-char chunks until end of stream; StringBuffer and the loop handle
            // bodies of any length.
            final StringBuffer sb = new StringBuffer();
            final char[] buf = new char[1024];
            int readSize = 0;
            while ((readSize = reader.read(buf)) != -1) {
                sb.append(buf, 0, readSize);
            }
            final String result = sb.toString();
            return result;
        } catch (IOException e) {
            mLogger.warn("IOException {}", e.getMessage());
            return null;
        } finally {
            // The reader is closed first, which closes the streams it wraps; the raw stream is
            // then closed again in case the reader was never built.
            safeClose(reader);
            safeClose(in);
        }
    }

    /**
     * Tolerates null so the finally block can close resources that were never opened; close
     * failures are only logged at debug and never thrown.
     */
    private void safeClose(Closeable pCloseable) {
        if (pCloseable == null) {
            return;
        }
        try {
            pCloseable.close();
        } catch (IOException e) {
            mLogger.debug("IOException {}", e.getMessage());
        }
    }

}
