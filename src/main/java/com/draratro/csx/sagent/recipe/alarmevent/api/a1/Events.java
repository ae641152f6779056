/*
 * String keys and values for alarm event data. READ_SETTING_KEY and STOP_ALARM_TYPE are built by
 * EventKeys from the ALARMEVENT component ID, while the rest are literals. Most literals repeat
 * the constant's own name, except UTTERANCE_OPTION_KEY and SEPARATER.
 */
package com.draratro.csx.sagent.recipe.alarmevent.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public final class Events implements Transportable {

    /** 読み上げ設定のキー */
    public static final String READ_SETTING_KEY = EventKeys.additionalEventKey(RecipeComponentConfigItemId.ALARMEVENT, "READ_SETTING");
    /** 発話オプションのキー UTTERANCE_OPTION_KEY=UTTERANCE_KEY */
    public static final String UTTERANCE_OPTION_KEY = "UTTERANCE_KEY";
    /** 発話なしを示すオプション値 UTTERANCE_NONE=UTTERANCE_NONE */
    public static final String UTTERANCE_NONE = "UTTERANCE_NONE";
    /** イベントID EVENT_ID_KEY=EVENT_ID_KEY */
    public static final String EVENT_ID_KEY = "EVENT_ID_KEY";
    /** アラーム停止のイベント種別 */
    public static final String STOP_ALARM_TYPE = EventKeys.eventKey(RecipeComponentConfigItemId.ALARMEVENT, "STOP_ALARM");
    /** 天気の地名のキー WEATHER_LOCATION_KEY=WEATHER_LOCATION_KEY */
    public static final String WEATHER_LOCATION_KEY = "WEATHER_LOCATION_KEY";
    /** 先読みの時間のキー LOOKAHEAD_TIME_KEY=LOOKAHEAD_TIME_KEY */
    public static final String LOOKAHEAD_TIME_KEY = "LOOKAHEAD_TIME_KEY";
    /**
     * Like the other literal keys, its value is the constant's own name, so the string and the
     * identifier can be searched for interchangeably.
     */
    public static final String USER_NAME_KEY = "USER_NAME_KEY";
    /** 天気情報のキー WEATHER_INFO_KEY=WEATHER_INFO_KEY */
    public static final String WEATHER_INFO_KEY = "WEATHER_INFO_KEY";
    /** スケジュール読み上げを行う. READ_SCHEDULE=READ_SCHEDULE */
    public static final String READ_SCHEDULE = "READ_SCHEDULE";
    /** 天気読み上げを行う. READ_WEATHER=READ_WEATHER */
    public static final String READ_WEATHER = "READ_WEATHER";
    /** 分離文字 SEPARATER=: */
    public static final String SEPARATER = ":";

    /**
     * Lists the two read-aloud functions in a fixed order, schedule first and weather second, by
     * referencing the constants above so the values stay in step with them.
     */
    public static final String[] FUNCTION_LIST = { READ_SCHEDULE, READ_WEATHER };
}
