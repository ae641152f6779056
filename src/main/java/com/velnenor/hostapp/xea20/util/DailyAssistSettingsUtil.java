package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.audioprompt.LocaleUtil;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

/**
 * This class contains preference for daily assist
 */
public class DailyAssistSettingsUtil {

    private DailyAssistSettingsUtil() {
        // Nothing to do
    }

    /**
     * Check if the allow user for AccuWeather is already done or not.
     *
     * @param context The Context of this application
     * @return true when already allow AccuWeather usage, otherwise false
     */
    public static boolean containAllowedAccuWeatherUsage(Context context) {
        // Tells "never answered" apart from a stored answer, which isAllowedAccuWeatherUsage
        // cannot do because it defaults to true.
        return getPreferences(context).contains(context.getString(R.string.pref_key_allow_accuweather_usage));
    }

    private static boolean getBoolean(Context context, int keyResourceId, boolean defaultValue) {
        // A missing key yields defaultValue. The key is the resource string's value, so changing
        // that value leaves earlier stored settings unread.
        return getPreferences(context).getBoolean(context.getString(keyResourceId), defaultValue);
    }

    /**
     * Get news headline item string that matched with installed language.
     *
     * @param context The Context of this application.
     * @return The string of news headline item.
     */
    public static String getNewsHeadLinesTextFromInstalledLanguage(Context context) {
        String characterStringId = CharacterSettingUtil.getInstalledArchiveBaseName(context, null);
        SpotCharacterWrapper installedChar = new SpotCharacterWrapper(context, characterStringId);
        // The installed character's locale, not the TTS selection, decides the language named in
        // the news item text.
        String locale = LocaleUtil.getLocaleResourceStringByLocale(context, installedChar.getLocale());
        return context.getString(R.string.host_strings_dailyassist_readout_items_news_txt, locale);
    }

    /**
     * Get news headline item string that matched with selected tts
     * language for an active character.
     *
     * @param context The application context.
     * @return The string for the given news headline item.
     */
    public static String getNewsHeadLinesTextFromSelectedTtsLanguage(Context context) {
        // Unlike the method above, the language here comes from the selected TTS language id
        // rather than the installed character.
        TutorialSettingsManager manager = new TutorialSettingsManager(context);
        String locale = LocaleUtil.getLocaleResourceStringByLanguageId(
                context, manager.getSelectedTtsLanguageId());
        return context.getString(R.string.host_strings_dailyassist_readout_items_news_txt, locale);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Get the value of allow user for AccuWeather whether the user allow to use this feature.
     *
     * @param context The Context of this application
     * @return true if user allow to use this feature, otherwise false
     */
    public static boolean isAllowedAccuWeatherUsage(Context context) {
        // Defaults to true when the user has never answered; use containAllowedAccuWeatherUsage to
        // detect that case.
        return getBoolean(context, R.string.pref_key_allow_accuweather_usage, true);
    }

    /**
     * Whether "Current date and time" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "Current date and time" item is enabled
     */
    public static boolean isEnabledCurrentDateAndTimeItem(Context context) {
        // Item defaults come from boolean resources, so they can differ per resource
        // configuration; once a value is stored, the stored value wins.
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_current_date_and_time,
                context.getResources().getBoolean(R.bool.daily_assist_current_date_and_time_default_value));
    }

    /**
     * Whether Daily Assist is enabled or disabled
     *
     * @param context The Context of this application
     * @return If Daily Assist is enabled, return true.
     */
    public static boolean isEnabledDailyAssist(Context context) {
        // Daily Assist is on by default until it is turned off explicitly.
        return getBoolean(context, R.string.pref_key_daily_assist_enabled, true);
    }

    /**
     * Whether the trigger to read out for intelligence timing is enabled or disabled
     *
     * @param context The Context of this application
     * @return true if trigger to read out for intelligence timing is enabled, otherwise false
     */
    public static boolean isEnabledIntelligenceTriggerTiming(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_timing_intelligence_trigger,
                context.getResources().getBoolean(R.bool.daily_assist_timing_intelligence_trigger));
    }

    /**
     * Whether "Missed Call" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "Missed Call" item is enabled
     */
    public static boolean isEnabledMissedCallItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_missed_call,
                context.getResources().getBoolean(R.bool.daily_assist_missed_call_default_value));
    }

    /**
     * Whether "Missed SMS" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "Missed SMS" item is enabled
     */
    public static boolean isEnabledMissedSmsItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_unread_text_message,
                context.getResources().getBoolean(R.bool.daily_assist_unread_text_message_default_value));
    }

    /**
     * Whether "Music" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "Music" item is enabled
     */
    public static boolean isEnabledMusicItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_music,
                context.getResources().getBoolean(R.bool.daily_assist_music_default_value));
    }

    /**
     * Whether "News" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "News" item is enabled
     */
    public static boolean isEnabledNewsItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_news_headlines,
                context.getResources().getBoolean(R.bool.daily_assist_news_headlines_default_value));
    }

    /**
     * Whether "Notifications" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "Notifications" item is enabled
     */
    public static boolean isEnabledNotificationsItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_notifications,
                context.getResources().getBoolean(R.bool.daily_assist_notifications_default_value));
    }

    /**
     * Whether "On This Day" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "On This Day" item is enabled
     */
    public static boolean isEnabledOnThisDayItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_on_this_day,
                context.getResources().getBoolean(R.bool.daily_assist_on_this_day_default_value));
    }

    /**
     * Whether "Scheduled Events" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "Scheduled Events" item is enabled
     */
    public static boolean isEnabledScheduledEventsItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_scheduled_events,
                context.getResources().getBoolean(R.bool.daily_assist_scheduled_events_default_value));
    }

    /**
     * Whether the trigger to read out for wearing device timing is enabled or disabled
     *
     * @param context The Context of this application
     * @return true if trigger to read out for wearing device timing is enabled, otherwise false
     */
    public static boolean isEnabledWearingTiming(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_timing_wearing_device,
                context.getResources().getBoolean(R.bool.daily_assist_current_date_and_time_default_value));
    }

    /**
     * Whether the "Weather" item is enabled or disabled
     *
     * @param context The Context of this application
     * @return true when "Weather" item is enabled
     */
    public static boolean isEnabledWeatherItem(Context context) {
        return getBoolean(context,
                R.string.pref_key_daily_assist_item_weather_forecast,
                context.getResources().getBoolean(R.bool.daily_assist_weather_forecast_default_value));
    }

    /**
     * Get the value of allow user for AccuWeather whether the user is first selected
     * to use this feature.
     *
     * @param context The Context of this application
     * @return true if the user is first selected to use this feature, otherwise false
     */
    public static boolean isFirstAllowedAccuWeatherUsage(Context context) {
        // Defaults to false; only putFirstAllowAccuWeatherUsageSetting sets it.
        return getBoolean(context, R.string.pref_key_first_allow_accuweather_usage, false);
    }

    /**
     * Set the value of allow user for AccuWeather whether the user allow to use this feature.
     *
     * @param context The Context of this application.
     * @param allowed The allow status for AccuWeather API usage.
     */
    public static void putAllowAccuWeatherUsageSetting(Context context, boolean allowed) {
        // After the first call, containAllowedAccuWeatherUsage returns true whatever value was
        // stored.
        putBoolean(context, R.string.pref_key_allow_accuweather_usage, allowed);
    }

    private static void putBoolean(Context context, int keyResourceId, boolean aBoolean) {
        // apply() makes the value visible to reads at once and writes it to disk in the
        // background.
        getPreferencesEditor(context).putBoolean(context.getString(keyResourceId), aBoolean).apply();
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledCurrentDateAndTimeItem(Context context, boolean isEnabled) {
        // Must use the same key as isEnabledCurrentDateAndTimeItem, or that getter keeps returning
        // its resource default.
        putBoolean(context, R.string.pref_key_daily_assist_item_current_date_and_time, isEnabled);
    }

    /**
     * Set whether Daily Assist is enabled or disabled
     *
     * @param context The Context of this application
     * @param enabled Enable or disable Daily Assist
     */
    public static void putEnabledDailyAssist(Context context, boolean enabled) {
        putBoolean(context, R.string.pref_key_daily_assist_enabled, enabled);
    }

    /**
     * Set whether the trigger to read out for intelligence timing is enabled or disabled
     *
     * @param context The Context of this application
     * @param enabled Enable or disable the trigger to read out for intelligence timing.
     */
    public static void putEnabledIntelligenceTriggerTiming(Context context, boolean enabled) {
        putBoolean(context, R.string.pref_key_daily_assist_timing_intelligence_trigger, enabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledMissedCallItem(Context context, boolean isEnabled) {
        // Shares its key with isEnabledMissedCallItem.
        putBoolean(context, R.string.pref_key_daily_assist_item_missed_call, isEnabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledMissedSmsItem(Context context, boolean isEnabled) {
        // Stored under the unread text message key, which isEnabledMissedSmsItem reads.
        putBoolean(context, R.string.pref_key_daily_assist_item_unread_text_message, isEnabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledMusicItem(Context context, boolean isEnabled) {
        // Shares its key with isEnabledMusicItem.
        putBoolean(context, R.string.pref_key_daily_assist_item_music, isEnabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledNewsItem(Context context, boolean isEnabled) {
        // Stored under the news headlines key, which isEnabledNewsItem reads.
        putBoolean(context, R.string.pref_key_daily_assist_item_news_headlines, isEnabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledNotificationsItem(Context context, boolean isEnabled) {
        // Shares its key with isEnabledNotificationsItem.
        putBoolean(context, R.string.pref_key_daily_assist_item_notifications, isEnabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledOnThisDayItem(Context context, boolean isEnabled) {
        // Shares its key with isEnabledOnThisDayItem.
        putBoolean(context, R.string.pref_key_daily_assist_item_on_this_day, isEnabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledScheduledEventsItem(Context context, boolean isEnabled) {
        // Shares its key with isEnabledScheduledEventsItem.
        putBoolean(context, R.string.pref_key_daily_assist_item_scheduled_events, isEnabled);
    }

    /**
     * Set whether the trigger to read out for wearing device timing is enabled or disabled
     *
     * @param context The Context of this application
     * @param enabled Enable or disable the trigger to read out for wearing device timing.
     */
    public static void putEnabledWearingTiming(Context context, boolean enabled) {
        // Shares its key with isEnabledWearingTiming.
        putBoolean(context, R.string.pref_key_daily_assist_timing_wearing_device, enabled);
    }

    /**
     * @param context    The Context of this application
     * @param isEnabled, if true then enable this function
     */
    public static void putEnabledWeatherItem(Context context, boolean isEnabled) {
        // Stored under the weather forecast key, which isEnabledWeatherItem reads.
        putBoolean(context, R.string.pref_key_daily_assist_item_weather_forecast, isEnabled);
    }

    /**
     * Set the value of allow user first setting for AccuWeather whether user allow
     * to use this feature.
     *
     * @param context The Context of this application.
     * @param allowed The first allow status for AccuWeather API usage.
     */
    public static void putFirstAllowAccuWeatherUsageSetting(Context context, boolean allowed) {
        // Stored apart from the allow flag; writing one does not change the other.
        putBoolean(context, R.string.pref_key_first_allow_accuweather_usage, allowed);
    }
}
