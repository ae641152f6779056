package com.draratro.csx.sagent.recipe.common.api.weather;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Calendar;

/**
 * 天気予報の内容<br>
 * 天気自体は天気タイプ「ForcastType」と天気アイコン「ForecastIconType」の２つから構成される<br>
 *
 *
 */
public class ForecastItem implements Transportable {

    /** 天気の日付 */
    private Calendar mCalendar;

    /** 天気のアイコン  */
    private ForecastIconType mForecastIconType;

    /** 天気のタイプ */
    private ForecastType mForecastType;

    /** 天気の最大温度 */
    private Integer mMaxTemp;

    /** 天気の最小温度 */
    private Integer mMinTemp;

    /**
     * @return calendar
     */
    public Calendar getCalendar() {
        // Returns the stored Calendar itself, so a caller who changes it also changes this item's
        // date.
        return this.mCalendar;
    }

    /**
     * アイコンタイプの取得
     *
     * @return アイコンタイプ
     */
    public ForecastIconType getForecastIconType() {
        return this.mForecastIconType;
    }

    /**
     * 天気タイプの取得
     *
     * @return 天気タイプ
     */
    public ForecastType getForecastType() {
        return this.mForecastType;
    }

    /**
     * 最高温度の取得
     *
     * @return 最高温度
     */
    public Integer getMaxTemp() {
        // Integer rather than int so that a missing temperature can stay null; callers must check
        // before unboxing.
        return this.mMaxTemp;
    }

    /**
     * 最小温度の取得
     *
     * @return 最小温度
     */
    public Integer getMinTemp() {
        return this.mMinTemp;
    }

    /**
     * 天気の日付を設定
     *
     * @param calendar 天気日付
     */
    public void setCalendar(final Calendar calendar) {
        // Stored by reference, not copied; later changes to the passed Calendar also move this
        // item's date.
        this.mCalendar = calendar;
    }

    /**
     * 天気アイコンの設定
     *
     * @param forecastIconType 天気アイコン
     */
    public void setForecastIconType(final ForecastIconType forecastIconType) {
        this.mForecastIconType = forecastIconType;
    }

    /**
     * 天気タイプの設定
     *
     * @param forecastType 天気タイプ
     */
    public void setForecastType(final ForecastType forecastType) {
        this.mForecastType = forecastType;
    }

    /**
     * 最高温度の設定
     *
     * @param maxTemp 最高温度
     */
    public void setMaxTemp(final Integer maxTemp) {
        this.mMaxTemp = maxTemp;
    }

    /**
     * 最小温度の設定
     *
     * @param minTemp 最小温度
     */
    public void setMinTemp(final Integer minTemp) {
        this.mMinTemp = minTemp;
    }
}
