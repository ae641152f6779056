/*
 * Event object whose only payload is a UserSettingEventType naming which user setting changed or
 * needs updating. It implements ModelEventObject so it can be passed as a model event, and the
 * type is fixed when the event is constructed.
 */
package jp.co.draratro.agent.client.model.setting;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

public class UserSettingEvent implements ModelEventObject {

    /**
     * Kinds of setting change; most constants carry a short note on the setting they refer to.
     */
    public enum UserSettingEventType {
        /**
         * 音声発話速度が変更された
         */
        REQUEST_UPDATE_SPEECH_SPEED,

        /**
         * 音声認識開始音声を出す設定が変更された
         */
        REQUEST_UPDATE_SPEECH_RECOGNITION_STARTING_VOICE,

        /**
         * 温度単位を変更されたことを通知
         */
        REQUEST_UPDATE_TEMPERATURE_UNIT,

        /**
         * 通知着信音が変更された
         */
        REQUEST_UPDATE_RINGTONE,

        /**
         * プライバシー設定
         */
        REQUEST_UPDATE_PRIVACY,

        /**
         * ナビの交通手段が変換された
         */
        REQUEST_UPDATE_NAVI_TRANSIT_MODE,

        /**
         * 曲名読み上げが変更された
         */
        REQUEST_UPDATE_SONG_TITLE_SPEAK,
        REQUEST_UPDATE_COMM_CONFIRM,
        REQUEST_UPDATE_NOTIFICATION_SETTING,
        /**
         * エージェントマップアプリ
         */
        REQUEST_UPDATE_MAP_APP,

        /**
         *  マップナビを始める際、乗り物の選択肢を毎回出すかどうか
         */
        REQUEST_UPDATE_MAP_NAVI_TRANSIT_MODE_EVERY_TIME,

        /**
         * 天気地域変更
         */
        REQUEST_UPDATE_WEATHER_LOCATION,

        /**
         * メールフィルタ設定
         */
        REQUEST_UPDATE_MAIL_FILTER_SETTING,

        /**
         * メールフィルタ送信者リスト
         */
        REQUEST_UPDATE_MAIL_FILTER_LIST,

        /**
         * エージェントの保持者の名称
         */
        REQUEST_UPDATE_PHONE_OWNER_NAME,

        /**
         * NEWS更新
         */
        REQUEST_UPDATE_NEWS_CATEGORY_ORDER,

        /**
         * Clova許可フラグの更新
         */
        REQUEST_UPDATE_CLOVA_ALLOWED,

        /**
         * AccuWeather許可フラグの更新
         */
        REQUEST_UPDATE_ACCUWEATHER_ALLOWED,

        /**
         * Assistant許可フラグの更新
         */
        REQUEST_UPDATE_ASSISTANT_ALLOWED,
    }

    /**
     * Assigned only in the constructor and never changed afterwards, since no setter exists.
     */
    private UserSettingEventType mEventType;

    /**
     * The given type is stored as is, without a null check, so getEventType can return null.
     */
    public UserSettingEvent(final UserSettingEventType eventType) {
        mEventType = eventType;
    }

    /**
     * Returns the type given at construction.
     */
    public UserSettingEventType getEventType() {
        return mEventType;
    }
}
