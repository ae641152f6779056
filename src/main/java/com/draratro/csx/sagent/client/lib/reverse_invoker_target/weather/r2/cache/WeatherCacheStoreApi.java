package com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.cache;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReport2;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.weather.r2.service.WeatherReportRequest;

import java.util.Locale;

/**
 * <p>
 * 天気予報キャッシュを保持しておくためのストアのインターフェース。
 * </p>
 */
public interface WeatherCacheStoreApi {

    /**
     * <p>
     * リクエストに対応する{@link WeatherCache}を取得する。
     * </p>
     * @param userId　ユーザID
     * @param request 天気リクエスト
     * @param locale 言語ローカル情報
     */
    WeatherCache getCache(Long userId, WeatherReportRequest request, Locale locale);

    /**
     * <p>天気レポートのキャッシュの更新を行う</p>
     * @param userId ユーザID
     * @param request 天気予報リクエスト
     * @param weatherReport 天気予報のレポートオブジェクト
     * @param locale ロケール
     */
    void updateCache(Long userId, WeatherReportRequest request, WeatherReport2 weatherReport, Locale locale);

    /**
     * <p>天気予報キャッシュの更新が必要か判定する</p>
     * @param userId キャッシュユーザID
     * @param locationKey ロケーションキー
     * @param locale 言語ローカル情報
     * @return true:キャッシュ欠損 false:キャッシュ非欠損
     */
    boolean isCacheMissing(Long userId, String locationKey, Locale locale);

    /**
     * <p>天気予報キャッシュ領域を空にする</p>
     * @param locale 言語ローカル情報
     */
    void clearCache(Locale locale);

}
