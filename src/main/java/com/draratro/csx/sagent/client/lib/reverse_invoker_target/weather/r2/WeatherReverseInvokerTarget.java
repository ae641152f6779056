/*
 * Serves weather requests by resolving the device location, building a service request, and
 * answering from a report cache or the weather service. The location comes from the fused fetcher
 * first and then from the last known fixes of LocationManager providers. Only fixes up to three
 * hours old and within 10 km accuracy are accepted; when none is found and the input allows it, a
 * delayed retry drops the age limit. A successful service response is converted to a report,
 * recorded in a lazily created WeatherHistoryManager, and cached. Every path that reaches the
 * command handling ends with a cache refresh driven by the history's top locations.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache.WeatherReportCache;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReport2;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReportRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherResultCode;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather.AccuWeatherService;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.location.FusedLocationFetcher;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReportState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.reverse_invoker.r2.WeatherReverseInvokerOutput;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.BooleanUtils;

/**
 * 天気取得Target
 */
public class WeatherReverseInvokerTarget extends ReverseInvokerTarget {
    /**
     * ロガー
     */
    private final Logger mLogger = LoggerFactory.getLogger(WeatherReverseInvokerTarget.class);

    /**
     * 位置情報ユーティリティ
     */
    private final FusedLocationFetcher mLocationUtil;

    /**
     * 位置情報が有効な時間(3時間).
     */
    private static final long LOCATION_AVAILABLE_TIME = 3 * 3600 * 1000;

    /**
     * 位置情報の精度の許容値(10km)
     */
    private static final float LOCATION_ACCURACY_LIMIT = 10000;

    /**
     * GPS再取得時の待機時間(2秒)
     */
    private static final long LOCATION_UPDATE_WAIT_TIME = 2 * 1000;

    private Long currentDate;

    /**
     * Uses a new FusedLocationFetcher; the package-visible constructor accepts a different
     * fetcher.
     */
    public WeatherReverseInvokerTarget() {
        this(new FusedLocationFetcher());
    }
    
    /**
     * @param locationUtil LocationUtil
     */
    WeatherReverseInvokerTarget(FusedLocationFetcher locationUtil) {
        // Guava's checkNotNull throws NullPointerException for a null fetcher.
        this.mLocationUtil = Preconditions.checkNotNull(locationUtil);
    }

    /**
     * Weather APIのリクエスト用オブジェクトに変換
     * 
     * @param input Reverse Invokerの入力
     * @param currentLocation 現在地情報
     * @param gps GPS情報
     * @param frequentLocations 幾つかの位置情報
     * @return リクエスト
     */
    private WeatherReportRequest createServiceRequest(WeatherReverseInvokerInput input, Location currentLocation,
            String gps, List<WeatherLocationHistoryItem> frequentLocations) {
        WeatherReportRequest request = new WeatherReportRequest();
        // A non-blank GPS string from the current location takes precedence, and in that case the
        // input's name, GPS and key are not copied.
        if (StringUtils.isNotBlank(gps)) {
            request.setLocationGps(gps);
        } else {
            request.setLocationName(input.getLocationName());
            request.setLocationGps(input.getLocationGps());
            request.setLocationKey(input.getLocationKey());
        }
        request.setTemperatureType(input.getTemperatureType());
        // The coordinates are set whenever a location was found, whatever the command type is.
        if (currentLocation != null) {
            request.setLatitude(currentLocation.getLatitude());
            request.setLongitude(currentLocation.getLongitude());
        }
        request.setLocationHistory(frequentLocations);
        return request;
    }
    
    /**
     * 現在の位置情報を直近3時間で取得.<br/>
     * Fused Locationで取得できなかった場合は、従来の手段を使用して、現在の位置情報を3時間で取得.
     * 
     * @param context the {@link Context}
     * @return 現在地の位置情報 / null(取得失敗時)
     * @throws InterruptedException Fused Location取得時にInterruptedExceptionが発生した場合
     */
    private Location getCurrentLocation(Context context) throws InterruptedException {
        // Both sources use the same window of 3 × 3600 × 1000 = 10,800,000 ms. LocationManager is
        // consulted only when the fused result is null or rejected.
        Location fusedLoction = getFusedLocation(context, LOCATION_AVAILABLE_TIME);
        if (fusedLoction != null) {
            return fusedLoction;
        }
        return getCurrentLocation(context, LOCATION_AVAILABLE_TIME);
    }

    /**
     * 現在の位置情報の取得.<br/>
     * 2つ以上の位置情報を取得した場合は指定したミリ秒内で時刻が最新の情報を採用する.
     * 
     * @param context the {@link Context}
     * @param availableTime 位置情報の有効時間(ミリ秒)
     * @return 獲得した位置情報
     */
    private Location getCurrentLocation(Context context, long availableTime) {
        // Scans the enabled providers that match coarse, free criteria and keeps the newest fix
        // that passes both the age check and the accuracy check. It returns null when no fix
        // qualifies.
        long currentTime = new Date().getTime();
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);                // 粗い精度で可
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);          // 消費電力の要件なし
        criteria.setBearingRequired(false);                             // 方位が必要か
        criteria.setSpeedRequired(false);                               // 運動速度が必要か 
        criteria.setAltitudeRequired(false);                            // 高度情報が必要か
        criteria.setCostAllowed(false);                                 // 通信コストがかかるプロバイダーを使用するか
        
        Location retLocation = null;
        // The second argument true restricts the result to enabled providers.
        List<String> providersList = manager.getProviders(criteria, true);
        for (String provider : providersList) {
            Location location = getLastKnownLocation(manager, provider);
            if (location == null) {
                continue;
            }

            // A fix 4 hours old has an age of 14,400,000 ms, which exceeds 10,800,000, so it is
            // skipped.
            if (availableTime < currentTime - location.getTime()) {
                continue;
            }
            // Accuracy is compared in meters, so a fix with a radius above 10,000 is skipped.
            if (LOCATION_ACCURACY_LIMIT < location.getAccuracy()) {
                continue;
            }
            // When two fixes have equal times, the one from the earlier provider in the list is
            // kept.
            if ((retLocation != null) && (retLocation.getTime() >= location.getTime())) {
                //取得できた位置情報が、既に取得済みの位置情報より古い場合は置き換えない。
                continue;
            }

            retLocation = location;
        }
        return retLocation;
    }

    /**
     * 現在の位置情報の取得(リトライ).<br/>
     * 時間に制限を設けずに最新の情報を採用する.
     * 
     * @param context the {@link Context}
     * @return 獲得した位置情報
     */
    private Location getCurrentLocationRetry(Context context) {
        // An interrupt during the wait is logged, and the lookup still runs.
        try {
            // 2秒待機して位置情報を取得し直す。
            Thread.sleep(LOCATION_UPDATE_WAIT_TIME);
        } catch (InterruptedException e) {
            mLogger.info("Thread sleep Interrupted.", e);
        }
        // No age can exceed Long.MAX_VALUE, so the age check never rejects a fix here. The
        // accuracy limit still applies.
        return getCurrentLocation(context, Long.MAX_VALUE);
    }

    /**
     * Fused Locationで現在の位置情報を取得する.<br/>
     * 有効時間を過ぎたもの、精度が許容値を超えるものはnullとする.
     *
     * @param context the {@link Context}
     * @param availableTime 位置情報の有効時間(ミリ秒)
     * @return 獲得した位置情報 / null
     * @throws InterruptedException 位置情報取得中に割り込まれた場合
     */
    Location getFusedLocation(Context context, long availableTime) throws InterruptedException {
        Location location = mLocationUtil.getFusedLocation(context);
        mLogger.trace("getFusedLocation() : location={}", location);
        // A null from the fetcher is returned as null; only a non-null fix is checked for age and
        // accuracy.
        if (location != null) {
            long currentMillis = System.currentTimeMillis();
            if (availableTime < currentMillis - location.getTime()) {
                mLogger.trace("getFusedLocation() : expire time. currentMillis={}, location={}", currentMillis,
                        location);
                return null;
            }
            if (LOCATION_ACCURACY_LIMIT < location.getAccuracy()) {
                mLogger.debug("getFusedLocation() : accuracy over limit. location={}", location);
                return null;
            }
        }
        return location;
    }

    /**
     * Protected so that subclasses can supply the last known fix for each provider.
     */
    protected Location getLastKnownLocation(LocationManager manager, String provider) {
        return manager.getLastKnownLocation(provider);
    }

    private WeatherHistoryManager mWeatherHistoryManager;
    
    /**
     * Created once per target, so the date captured on the first call stamps all history updates
     * made through this instance.
     */
    protected WeatherHistoryManager getWeatherHistoryManager() {
        if (mWeatherHistoryManager == null) {
            mWeatherHistoryManager = new WeatherHistoryManager(this, getCurrentDate());
        }
        return mWeatherHistoryManager;
    }

    /**
     * 天気APIを呼び出す。
     * 
     * @param context
     * @param request
     * @param locale
     * @return service response NOT Null
     */
    protected WeatherReport2 getWeatherReport(Context context, WeatherReportRequest request, Locale locale) {
        // Builds a new service on each call, using the configuration from the helper.
        return new AccuWeatherService(new ConnectivityChecker(new AppContextWrapper(context)),
                getHelper().getConfig()).getWeatherReportDaily(request, locale);
    }

    @Override
    public Object invoke(Context context, Object input, Locale locale) throws InterruptedException {
        WeatherReverseInvokerOutput output = null;
        // Any other input type returns null and is not timed.
        if (input instanceof WeatherReverseInvokerInput) {
            long start = System.currentTimeMillis();
            output = invokeWeatherRequest(context, (WeatherReverseInvokerInput)input, locale);
            long end = System.currentTimeMillis();
            ReverseInvokerHelper helper = getHelper();
            // Reports the elapsed milliseconds as a string, and only when a helper is present.
            if (helper != null) {
                helper.setGAPerformanceValue("time_get_weather_info", Long.toString(end - start));
            }
        }
        return output;
    }

    /**
     * 天気を取得して返す。
     * 
     * @param context the {@link Context}
     * @param input 天気APIパラメータ
     * @param locale 言語
     * @return 天気APIの戻り値
     * @throws InterruptedException Fused Location取得時にInterruptedExceptionが発生した場合
     */
    private WeatherReverseInvokerOutput invokeWeatherRequest(final Context context,
            final WeatherReverseInvokerInput input, final Locale locale) throws InterruptedException {
        WeatherReverseInvokerOutput notCallActApiCaseResult = null;
        // An InterruptedException from the fused lookup propagates out of invoke.
        Location currentLocation = getCurrentLocation(context);
        // BooleanUtils.isTrue treats null as false, so the retry runs only when the flag is
        // explicitly true.
        if ((currentLocation == null) && BooleanUtils.isTrue(input.getAllowGpsUpdate())) {
            // allowGpsUpdateの値はnullableなので注意.
            currentLocation = getCurrentLocationRetry(context);
        }
        Long currentDate = getCurrentDate();
        String currentLocationStr = null;
        // Only the current-location command requires a location; other commands continue even when
        // the location is null.
        switch (input.getCommandType()) {
        case GET_WEATHER_REPORT_OF_CURRENT_LOCATION:
            if (currentLocation != null) {
                currentLocationStr = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
            } else {
                notCallActApiCaseResult = new WeatherReverseInvokerOutput(
                        WeatherReportState.FAILED_INVALID_CURRENT_LOCATION, null);
            }
            break;
        default:
            // do nothing
            break;
        }
        // The early failure return still refreshes the caches, just like the normal path.
        if (notCallActApiCaseResult != null) {
            // api未呼び出しの場合
            updateWeatherCache(context, currentDate, input.getTemperatureType(), locale);
            return notCallActApiCaseResult;
        }

        WeatherReportRequest request = createServiceRequest(input, currentLocation, currentLocationStr,
                getWeatherHistoryManager().getFrequentLocations());
        // キャッシュを見る
        WeatherReport report = WeatherReportCache.getWeatherReport(context, currentDate, request, locale);
        // A cache hit keeps the SUCCESS state and returns the cached report without calling the
        // service.
        WeatherReportState weatherReportState = WeatherReportState.SUCCESS;
        if (report == null) {
            // キャッシュにない場合
            WeatherReport2 response = getWeatherReport(context, request, locale);

            // History and cache change only on success. On any other status the report stays null
            // and the state is mapped from the status code.
            if (response.getStatus() == WeatherResultCode.SUCCESS) {
                // 正常に取得できた場合
                // Responseの内容をWeatherReport(DA連携用)に変換する。
                report = new WeatherReport(response.getLocationItem(), response.getForecastItems(), request.getTemperatureType());
                // 天気レポートの履歴の記録
                getWeatherHistoryManager().recordReport(report);
                // キャッシュに格納
                WeatherReportCache.updateCache(context, currentDate, request, response, locale);
            }
            weatherReportState = getWeatherReportState(response.getStatus());
        }
        // The cache refresh runs after the history is recorded, so getTopLocations already
        // includes the location just fetched.
        WeatherReverseInvokerOutput output = new WeatherReverseInvokerOutput(weatherReportState, report);

        // 関係のないキャッシュ削除&先読み
        updateWeatherCache(context, currentDate, input.getTemperatureType(), locale);
        return output;
    }

    /**
     * 現在日時を返す。
     * @return 現在日時(ミリ秒)
     */
    protected Long getCurrentDate() {
        // Protected so that subclasses can supply a fixed clock.
        return System.currentTimeMillis();
    }

    /**
     * 結果コードに対応したWeatherReportStateを返す。
     * @param resultCode
     * @return
     */
    private WeatherReportState getWeatherReportState(WeatherResultCode resultCode) {
        // Every result code other than SUCCESS maps to FAILED_UNKNOWN_LOCATION.
        switch (resultCode) {
        case SUCCESS:
            return WeatherReportState.SUCCESS;
        default:
            return WeatherReportState.FAILED_UNKNOWN_LOCATION;
        }
    }

    /**
     * 天気の先読み・キャッシュ削除を行う。<br/>
     * 履歴のうち、最後に使用された位置情報と、取得回数の多い位置情報を対象とする。
     *
     * @param context the {@link Context}
     * @param currentDate timestamp
     * @param temperatureType 単位
     * @param locale Locale
     */
    protected void updateWeatherCache(Context context, Long currentDate, WeatherTemperatureType temperatureType, Locale locale) {
        //先読み＆現状のキャッシュから関係ないものを削除 (日付込み)
        WeatherReportCache.updateCaches(
                context,
                currentDate,
                getWeatherHistoryManager().getTopLocations(),
                temperatureType,
                locale,
                getHelper().getConfig());
    }
}
