/*
 * Static access point to one shared cache store, which is created lazily on first use; every
 * public static method is synchronized on the class. A read turns the store's entry into a
 * WeatherReport using only the first location entry and the first forecast entry. A bulk update
 * starts a thread that posts to the main looper, where a single-thread executor is given one
 * CacheUpdateTask per history item. Each task asks the store whether the entry is missing, fetches
 * a daily report through AccuWeatherService, and stores the report only when it succeeded.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import android.content.Context;
import android.os.Handler;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReport2;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReportRequest;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherResultCode;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.accuweather.AccuWeatherService;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherReport;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherTemperatureType;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 天気予報情報を一時的にキャッシュする機能を提供する。
 * </p>
 */
public class WeatherReportCache {

    private static final Logger mLogger = LoggerFactory.getLogger(WeatherReportCache.class);

    /**
     * Shared by all callers and tasks. It is built from the Context given on the first
     * getCacheStore call, and later contexts are ignored.
     */
    private static WeatherCacheStoreApi cacheStore = null;

    /**
     * <p>インスタンス化禁止</p>
     */
    private WeatherReportCache() {
    }

    /**
     * <p>
     * 予報情報のキャッシュを参照する。
     * <p>
     * <p>
     * キャッシュが存在しない場合は予報情報を返却しない。
     * <p>
     * @param context コンテキスト
     * @param userId ユーザID
     * @param request 天気リクエスト
     * @param locale ロケール
     * @return キャッシュされている予報情報
     */
    public synchronized static WeatherReport getWeatherReport(Context context, Long userId, WeatherReportRequest request, Locale locale) {
        WeatherReport weatherReport = null;
        // The store may return null, which leads to a null result.
        WeatherCache weatherCache = getCacheStore(context).getCache(userId, request, locale);

        if (weatherCache != null) {
            // Both lists must be non-empty, and only index 0 of each is used. The temperature type
            // comes from the request, not from the cache.
            if (weatherCache.getLocationCaches().size() != 0 && weatherCache.getForecastCaches().size() != 0) {
                weatherReport = new WeatherReport(weatherCache.getLocationCaches().get(0).getLocationItem(),
                        weatherCache.getForecastCaches().get(0).getForecastItems(),
                        request.getTemperatureType());
            }
        }
        return weatherReport;
    }

    /**
     * <p>
     * 指定された予報情報でキャッシュを更新する
     * <p>
     * @param context コンテキスト
     * @param userId ユーザID
     * @param request 天気リクエスト
     * @param weatherReport 予報情報
     * @param locale ロケール
     */
    public synchronized static void updateCache(Context context, Long userId, WeatherReportRequest request, WeatherReport2 weatherReport, Locale locale) {
        // 予報情報を保存
        getCacheStore(context).updateCache(userId, request, weatherReport, locale);
    }

    /**
     * <p>
     * 指定された地点の天気予報情報を全てキャッシュする。
     * <p>
     * @param context コンテキスト
     * @param userId ユーザID
     * @param weatherLocationHistoryList 天気地点履歴リスト
     * @param temperatureType 温度種別
     * @param locale ロケール
     * @param sAgentConfig SAgent共通設定
     */
    public synchronized static void updateCaches(Context context, Long userId, List<WeatherLocationHistoryItem> weatherLocationHistoryList, WeatherTemperatureType temperatureType, Locale locale, SAgentProperties sAgentConfig) {
        mLogger.debug("Start the update thread of weather cache.");

        // The arguments are copied into final locals so that the anonymous Runnables below can
        // capture them.
        final Context mContextLocal = context;
        final List<WeatherLocationHistoryItem> historyItems = weatherLocationHistoryList;
        final Locale locale_ = locale;
        final Long userId_ = userId;
        final WeatherTemperatureType temperatureType_ = temperatureType;
        final SAgentProperties config = sAgentConfig;
        /**
         * 更新処理の実行をUIスレッドに依頼するハンドラ。
         */
        final Handler handler = new Handler(context.getMainLooper());

        /**
         * 引数で指定されたweatherLocationHistoryItemsの分だけ、キャッシュを更新する。（更新対象が複数ある場合、SingleThreadExecutorが更新を順次実行する）
         */
        Runnable cacheUpdateProcess = new Runnable() {
            @Override
            public void run() {
                // The new thread only posts. Creating the executor and submitting the tasks happen
                // on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A single worker runs the tasks one at a time, in history-list order. For
                        // example, three history items mean three sequential fetch-and-store
                        // passes.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        for (WeatherLocationHistoryItem item : historyItems) {
                            WeatherReportRequest request = new WeatherReportRequest();
                            request.setLocationKey(item.getKey());
                            request.setTemperatureType(temperatureType_);
                            executor.submit(new CacheUpdateTask(mContextLocal, userId_, request, locale_, config));
                        }
                        // shutdown refuses new tasks but lets the submitted ones finish, after
                        // which the worker thread ends. Nothing waits for the tasks to complete.
                        executor.shutdown();
                    }
                });
            }
        };

        // The method returns right after starting the thread, so the class lock covers only the
        // scheduling, not the updates themselves.
        new Thread(cacheUpdateProcess).start();
    }

    /**
     * <p>
     * 天気予報を保存しているキャッシュを全削除する。
     * <p>
     * @param context コンテキスト
     * @param locale ロケール
     */
    public synchronized static void clearCache(Context context, Locale locale) {
        getCacheStore(context).clearCache(locale);
    }

    /**
     * <p>
     * キャッシュ更新処理を行うタスク
     * </p>
     */
    public static class CacheUpdateTask implements Runnable {

        /**
         * The fields are fixed at construction. Each task carries its own request, built for one
         * location key.
         */
        private final Context mContext;

        private final Long userId;

        private final WeatherReportRequest request;

        private final Locale mLocale;

        private final SAgentProperties mSAgentConfig;

        public CacheUpdateTask(Context context, Long userId, WeatherReportRequest request, Locale locale, SAgentProperties sAgentConfig) {
            mContext = context;
            this.userId = userId;
            this.request = request;
            mLocale = locale;
            mSAgentConfig = sAgentConfig;
        }

        @Override
        public void run() {
            mLogger.debug("Cache update Start. Key=[{}]", request.getLocationKey());

            // getCacheStore is synchronized, so tasks on the worker thread share the single store
            // instance.
            WeatherCacheStoreApi cacheStore = getCacheStore(mContext);
            WeatherReport2 report = null;

            // キャッシュの更新が必要か確認
            if (cacheStore.isCacheMissing(userId, request.getLocationKey(), mLocale)) {
                try {
                    // 予報情報を取得
                    report = fetchReport(mContext, request, mLocale, mSAgentConfig);
                } catch (InterruptedException e) {
                    // After an interrupt, report stays null, so the check below logs a failure and
                    // nothing is stored.
                    mLogger.warn("Cache update is Interrupted. Key=[{}]", request.getLocationKey());
                }
                // Only a non-null report with SUCCESS status is written. Any other status leaves
                // the existing cache unchanged.
                if (report == null || report.getStatus() != WeatherResultCode.SUCCESS) {
                    mLogger.warn("Cache update  Failed. Key=[{}]", request.getLocationKey());
                } else {
                    cacheStore.updateCache(userId, request, report, mLocale);
                    mLogger.debug("Cache update Success. Key=[{}]", request.getLocationKey());
                }
            } else {
                mLogger.debug("Cache update is Not required. Key=[{}]", request.getLocationKey());
            }
        }

        /**
         * This method is protected and separate from run, so a subclass can supply reports from
         * another source. Each call builds a new service with a connectivity checker for the given
         * context.
         */
        protected WeatherReport2 fetchReport(Context context, WeatherReportRequest request, Locale locale, SAgentProperties sAgentConfig) throws InterruptedException {
            return new AccuWeatherService(new ConnectivityChecker(new AppContextWrapper(context)), sAgentConfig).getWeatherReportDaily(request, locale);
        }
    }

    /**
     * <p>
     * 天気予報キャッシュストアを取得する。
     * <p>
     * @param context コンテキスト
     * @return 天気予報キャッシュストア
     */
    protected synchronized static WeatherCacheStoreApi getCacheStore(Context context) {
        // The lazy creation happens under the class lock, so concurrent first calls still produce
        // only one store.
        if (cacheStore == null) {
            cacheStore = new WeatherCacheStore(context);
        }
        return cacheStore;
    }

}
