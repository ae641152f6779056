/*
 * Keeps daily and weekly usage counters in the app's default SharedPreferences and turns them,
 * along with snapshots of current settings, into GaGtmData event and timing records for analytics
 * reports. Event handlers call the increment and add methods, which read a key, add to it and
 * apply. Report code later calls the get methods, which read a counter, zero it when isCountReset
 * is true, and wrap the raw value or a bucketed label. Several getters share keys, and the
 * days-since-last-report counter is advanced, read and zeroed by different weekly methods, so the
 * order of report calls changes what is reported. A few values come from an external preferences
 * content provider, and tap timing is counted per action and time-of-day slot by the nested
 * TapTimingData.
 */
package com.velnenor.hostapp.xea20.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnenor.anytimetalk.core.NetworkAttestation;
import com.velnenor.device.TouchAction;
import com.velnenor.device.AudioCodec;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.util.MultiProcessSharedPreferencesUtil;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SignInResultUtil;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.analytics.FirebaseAnalyticsController;
import com.velnenor.hostapp.xea20.analytics.gagtm.GaGtmData;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draratro.agent.service.SmartEarUris;

public class ReportData {
    private static final Class<ReportData> LOG_TAG = ReportData.class;
    private static final String GOOGLE_VOICE_ENGINE_PACKAGE_NAME =
            "com.google.android.googlequicksearchbox";
    /**
     * Value the request*ValueToSpot helpers return when the provider yields no cursor, no row or
     * no value column; getVoiceNotificationApps compares against it.
     */
    private static final int QUERY_ERROR = -1;
    /**
     * Stored all-notifications value that means voice notification is switched off; any other
     * value, including a failed query, leads to the per-app list instead.
     */
    private static final int VOICE_NOTIFICATION_DISABLE = 0;
    /**
     * Separator between package names in the provider's notification app list; String.split takes
     * it as a regex, where a semicolon has no special meaning.
     */
    private static final String APP_LIST_SEPARATE = ";";
    /**
     * Start hours of the wearing slots used by incrementDailyWearingTimingCount; each slot ends
     * where the next one starts. The values equal the starts in TapTimingData.Timing, so wearing
     * and tap timing use the same slots.
     */
    private static int WEARING_TIMING_EARLY_MORNING_START = 3;
    private static int WEARING_TIMING_MORNING_START = 5;
    private static int WEARING_TIMING_EARLY_NOON_START = 11;
    private static int WEARING_TIMING_EARLY_EVENING_START = 15;
    private static int WEARING_TIMING_EARLY_NIGHT_START = 18;
    private static int WEARING_TIMING_EARLY_MIDNIGHT_START = 23;

    /**
     * Matches a whole version string such as 1.2.3 or 1.2.3b: three dot-separated decimal numbers
     * followed by an optional run of ASCII letters. isValidVersion and versionValue both require
     * the full string to match.
     */
    private static final Pattern VERSION_PATTERN
            = Pattern.compile( "([0-9]+)\\.([0-9]+)\\.([0-9]+)([a-zA-Z]*)" );

    /**
     * One shared instance, so every tap timing increment and report in the process goes through
     * the same list of per-action Data objects.
     */
    private static final TapTimingData mTapTimingData = new TapTimingData();

    /**
     * Daily tap counters for the five actions in sKeyMap, each stored as an int under its label
     * key in default preferences. All three methods hold sLock, so inside this class an increment
     * cannot interleave with a read-out or a clear.
     */
    public static class TapCounter {
        private static HashMap<TouchAction, String> sKeyMap = new HashMap<>();
        /**
         * Guards the read-modify-write in inclement and the loops in clear and getGaGtmDataList;
         * it is created in the static block together with the key map.
         */
        private static Object sLock;
        static {
            sKeyMap.put(TouchAction.RightSingleTap, "daily_right_single_tap_cnt");
            sKeyMap.put(TouchAction.RightDoubleTap, "daily_right_double_tap_cnt");
            sKeyMap.put(TouchAction.RightTripleTap, "daily_right_triple_tap_cnt");
            sKeyMap.put(TouchAction.RightLongTap, "daily_right_long_tap_cnt");
            sKeyMap.put(TouchAction.LeftLongTap, "daily_left_long_tap_cnt");
            sLock = new Object();
        }

        /**
         * Increments the tap count for the provided touch action.
         * @param context Context to use.
         * @param touchAction Sensor position and action event to increment.
         */
        public static void inclement(Context context, TouchAction touchAction) {
            // The lock turns read, add one and apply into one step, so two taps counted at the
            // same moment cannot both read the same old value.
            synchronized(sLock) {
                // Actions that have no key, such as left single, double or triple taps, are not
                // counted and leave preferences untouched.
                if (!sKeyMap.containsKey(touchAction)) {
                    return;
                }

                String label = sKeyMap.get(touchAction);
                if (label == null) {
                    return;
                }

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing key starts from zero, so the first tap of a day stores 1.
                int count = sp.getInt(label, 0);
                ++count;
                sp.edit().putInt(label, count).apply();
            }
        }

        /**
         * Clear counter.
         * @param context Context to use.
         */
        public static void clear(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            synchronized(sLock) {
                // Each label gets its own editor and apply; all five are zero before the lock is
                // released.
                for (String label : sKeyMap.values()) {
                    sp.edit().putInt(label, 0).apply();
                }
            }
        }

        /**
         * Get the count data as a list of GaGtmData.
         * @param context Context to use.
         * @return the count data.
         */
        public static ArrayList<GaGtmData> getGaGtmDataList(Context context) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            synchronized(sLock) {
                ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();

                // HashMap iteration order is not defined, so the order of the returned events is
                // not fixed and callers cannot rely on position.
                for (String label : sKeyMap.values()) {

                    int count = sp.getInt(label, 0);

                    // The raw count becomes a bucket label through GaGtmData.valueToLabel with the
                    // tap count table; the event carries that label and a value of 1, not the
                    // count.
                    String fixLabel = GaGtmData.valueToLabel(GaGtmData.sTapCountList, count);

                    gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action", label,
                            fixLabel, 1));
                }

                return gaGtmDataList;
            }
        }
    }

    /**
     * Reduces a tap setting to one analytics label. A disabled setting gives off; otherwise the
     * first active command whose id has a label decides it, and with no such command the result is
     * not_assigned.
     */
    private static String TouchSettingsToLabel(BaseTapSettings settings) {
        if (!settings.isEnabled()) {
            return "off";
        }

        String ret = null;
        List<BaseTapSettings.AbstractCommand> commands
                = settings.getShortcutCommands().getAsList();
        // Commands are walked in the order getAsList returns them; inactive ones are skipped, and
        // the loop stops as soon as ret is set.
        for (BaseTapSettings.AbstractCommand command : commands) {

            if (!command.isActive()) {
                continue;
            }

            // Id 9 and ids above 11 have no case, leave ret null and let the loop try the next
            // active command. For example, active commands with ids 9 then 4 give anytime_talk.
            int id = command.getCommandId();
            switch (id) {
                case 0:
                    ret = "not_assigned";
                    break;
                case 1:
                    ret = "spot";
                    break;
                case 2:
                // Ids 2 and 3 both name an app by package and class; a missing package or class is
                // logged and ret stays null, so the next active command is tried.
                case 3:
                    String pkgName = command.getPackageName();
                    String className = command.getClassName();
                    if (pkgName == null) {
                        HostAppLog.e(LOG_TAG, "failed to get package for tap");
                    } else if (className == null) {
                        HostAppLog.e(LOG_TAG, "failed to get class name for tap");
                    } else if (pkgName.equals(GOOGLE_VOICE_ENGINE_PACKAGE_NAME)) {
                        ret = "google_now";
                    } else {
                        ret = "3rd_party:" + pkgName;
                    }
                    break;
                case 4:
                    ret = "anytime_talk";
                    break;
                case 5:
                    ret = "daily_assist";
                    break;
                case 6:
                    ret = "current_time";
                    break;
                case 7:
                    ret = "upcoming_event";
                    break;
                case 8:
                    ret = "clova";
                    break;
                case 10:
                    ret = "reply_to_message";
                    break;
                case 11:
                    ret = "send_line_message";
                    break;
                default:
                    break;
            }
            if(ret != null) {
                break;
            }
        }

        // Reached when every command was inactive, had an unmapped id, or lacked its package or
        // class.
        if (ret == null) {
            return "not_assigned";
        }

        return ret;
    }

    /**
     * Builds the voice notification report from the external preferences provider. A stored
     * all-notifications value of 0 yields one app_pkg:off event; otherwise there is one event per
     * package in the stored app list, or an empty list when that list is missing.
     */
    public static ArrayList<GaGtmData> getVoiceNotificationApps(Context context) {
        ArrayList<GaGtmData> voiceNotificationTapList = new ArrayList<>();
        // For All notification setting
        int isAllNotificatonOn = requestIntegerValueToSpot(context, "voice_notification_all");
        // Only an exact 0 means off; a failed query returns -1 and is handled like on, so the app
        // list is read.
        if (isAllNotificatonOn != QUERY_ERROR
                && isAllNotificatonOn == VOICE_NOTIFICATION_DISABLE) {
            voiceNotificationTapList.add(new GaGtmData.GaGtmEventData("settings",
                    "voice_notification", "app_pkg:off", 1));
        } else {
            // For Apps setting
            String voiceNotificationAppList = requestStringValueToSpot(context,
                    "notification_app");
            if (voiceNotificationAppList != null) {
                // Empty pieces from doubled separators are skipped below; for example a;;b; gives
                // events for a and b only.
                String[] voiceNotificationApps = voiceNotificationAppList.split(APP_LIST_SEPARATE);
                for (String voiceNotificationApp : voiceNotificationApps) {
                    if (voiceNotificationApp != null && voiceNotificationApp.length() > 0) {
                        voiceNotificationTapList.add(new GaGtmData.GaGtmEventData("settings",
                                "voice_notification", "app_pkg:"
                                        + voiceNotificationApp, 1));
                    }
                }
            }
        }
        return voiceNotificationTapList;
    }

    public static GaGtmData getMailFilterSetting(Context context) {
        String fixLabel = UserInfoPreferenceUtil.isSnsReplyEnabled(context) ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "mail_filter", fixLabel, 1);
    }

    public static GaGtmData getSnsReplySetting(Context context) {
        String fixLabel = UserInfoPreferenceUtil.isSnsReplyEnabled(context) ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "sns_reply", fixLabel, 1);
    }

    public static GaGtmData getDeviceCodecSetting(Context context, SharedPreferences sp) {
        // Reads the stored codec name, falling back to the Sbc enum name when none is saved, and
        // upper-cases it with the device locale to form the label.
        String fixLabel = sp.getString(context.getString(R.string.preference_key_codec_type),
                AudioCodec.Sbc.name()).toUpperCase(Locale.getDefault());
        return new GaGtmData.GaGtmEventData("settings", "device_codec", fixLabel, 1);
    }

    public static GaGtmData getClearPhaseSetting(Context context, SharedPreferences sp) {
        // A missing key reads as false and reports off; the two audio settings below follow the
        // same rule.
        boolean isEnabled = sp.getBoolean(
                context.getString(R.string.preference_key_clear_phase_tm), false);
        String fixLabel = isEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "clear_phase", fixLabel, 1);
    }

    public static GaGtmData getDynamicNormalizerSetting(Context context, SharedPreferences sp) {
        boolean isEnabled = sp.getBoolean(
                context.getString(R.string.preference_key_dynamic_range_control), false);
        String fixLabel = isEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "dynamic_normalizer", fixLabel, 1);
    }

    public static GaGtmData getAdaptiveVolumeControlSetting(Context context,
            SharedPreferences sp) {
        boolean isEnabled = sp.getBoolean(
                context.getString(R.string.preference_key_fit_volume_environment), false);
        String fixLabel = isEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "adaptive_volume_control", fixLabel, 1);
    }

    public static GaGtmData getNicknameFilledDistribution(Context context) {
        String nickname = UserInfoPreferenceUtil.getUserName(context);
        // Only presence is reported: a null or empty nickname is off and anything else is on, so
        // the name itself never goes into the event.
        boolean isSet = nickname != null && !nickname.isEmpty();
        String fixLabel = isSet ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "nickname_filled", fixLabel, 1);
    }

    public static GaGtmData getBirthdayFilledDistribution(Context context) {
        // The empty-string default makes a missing birthday read as empty, which reports off.
        String birthday = UserInfoPreferenceUtil.getBirthday(context, "");
        boolean isSet = birthday != null && !birthday.isEmpty();
        String fixLabel = isSet ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "birthday_filled", fixLabel, 1);
    }

    public static GaGtmData getHomeAddressFilledDistribution(Context context) {
        String key = context.getString(R.string.pref_key_home_address);
        // The address is read through MultiProcessSharedPreferencesUtil with an empty default;
        // only whether it is non-empty is reported, never its text.
        String address = MultiProcessSharedPreferencesUtil.getString(
                context, key, "");
        boolean isSet = address != null && !address.isEmpty();
        String fixLabel = isSet ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "home_addr_filled", fixLabel, 1);
    }

    public static GaGtmData getOfficeAddressFilledDistribution(Context context) {
        String key = context.getString(R.string.pref_key_office_address);
        String address = MultiProcessSharedPreferencesUtil.getString(
                context, key, "");
        boolean isSet = address != null && !address.isEmpty();
        String fixLabel = isSet ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "office_addr_filled", fixLabel, 1);
    }

    /**
     * Returns null instead of an event when the archive name cannot be read or is absent, so
     * callers must skip a null result.
     */
    public static GaGtmData getSpotCharacterArchiveBaseName(Context context) {
        String baseName;
        // Any exception from the lookup is caught and turned into a null result.
        try {
            baseName = CharacterSettingUtil.getInstalledArchiveBaseName(context, null);
        } catch (Exception e) {
            return null;
        }
        if (baseName == null) {
            return null;
        }
        String fixLabel = baseName;
        return new GaGtmData.GaGtmEventData("voice_command", "spot_character", fixLabel, 1);
    }

    /**
     * Joins the TTS data version from the data setup feature and the installed archive base name
     * into one label, e.g. version 12 and base name abc give 12_abc. A version of 0, a null name
     * or any exception, including a failed cast of the feature object, gives null.
     */
    public static GaGtmData getTtsInfo(Context context) {
        long version;
        String dvprt;
        try {
            DataSetup ds = (DataSetup) Feature.get("hostapp_feature_data_setup", context);
            version = ds.getTtsVersion();
            dvprt = CharacterSettingUtil.getInstalledArchiveBaseName(context, null);

            if (version == 0) return null;
            if (dvprt == null) return null;
        } catch (Exception e) {
            return null;
        }
        String fixLabel = Long.toString(version) + "_" + dvprt;
        return new GaGtmData.GaGtmEventData("voice_command", "tts_data_info", fixLabel, 1);
    }

    /**
     * Each tap distribution getter builds a fresh settings object for its sensor and action and
     * reports TouchSettingsToLabel's result under that action's name.
     */
    public static GaGtmData getRightDoubleTapSettingDistribution(Context context) {
        BaseTapSettings settings = new RightDoubleTapSettings(context);
        String fixLabel = TouchSettingsToLabel(settings);
        return new GaGtmData.GaGtmEventData("settings", "right_double_tap", fixLabel, 1);
    }

    public static GaGtmData getRightTripleTapSettingDistribution(Context context) {
        BaseTapSettings settings = new RightTripleTapSettings(context);
        String fixLabel = TouchSettingsToLabel(settings);
        return new GaGtmData.GaGtmEventData("settings", "right_triple_tap", fixLabel, 1);
    }

    public static GaGtmData getRightSingleTapSettingDistribution(Context context) {
        BaseTapSettings settings = new RightSingleTapSettings(context);
        String fixLabel = TouchSettingsToLabel(settings);
        return new GaGtmData.GaGtmEventData("settings", "right_single_tap", fixLabel, 1);
    }

    public static GaGtmData getRightLongTapSettingDistribution(Context context) {
        BaseTapSettings settings = new RightLongTapSettings(context);
        String fixLabel = TouchSettingsToLabel(settings);
        return new GaGtmData.GaGtmEventData("settings", "right_long_tap", fixLabel, 1);
    }

    public static GaGtmData getLeftLongTapSettingDistribution(Context context) {
        BaseTapSettings settings = new LeftLongTapSettings(context);
        String fixLabel = TouchSettingsToLabel(settings);
        return new GaGtmData.GaGtmEventData("settings", "left_long_tap", fixLabel, 1);
    }

    /**
     * Delegates to TapCounter, which ignores actions it has no key for.
     */
    public static void incrementDailyTapCount(Context context, TouchAction touchAction) {
        TapCounter.inclement(context, touchAction);
    }

    /**
     * The list is built before the clear, so it holds the counts as they were; with isCountReset
     * false the counters keep growing into the next day.
     */
    public static ArrayList<GaGtmData> getDailyTapCountDistribution(Context context,
            boolean isCountReset) {
        ArrayList<GaGtmData> data = TapCounter.getGaGtmDataList(context);

        if (isCountReset) {
            TapCounter.clear(context);
        }
        return data;
    }

    /**
     * Returns seven timing events for each of the eight tap actions held by the shared
     * TapTimingData, zeroing each key after reading it when asked.
     */
    public static ArrayList<GaGtmData> getDailyTapTimingDistribution(Context context,
            SharedPreferences sp, boolean isCountReset) {
        return mTapTimingData.getGaGtmDataList(context, sp, isCountReset);
    }

    /**
     * Read, add one and apply on one key; getDailyGestureDetectedCount reads the same key and
     * zeroes it on reset.
     */
    public static void incrementDailyGestureDetectedCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_gesture_detected_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    public static GaGtmData getDailyGestureDetectedCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_gesture_detected_count);
        int count = sp.getInt(key, 0);
        // The count is read before zeroing, so the returned event holds the day's total.
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        // Unlike the settings events, the count goes in the value field and the label is fixed.
        return new GaGtmData.GaGtmEventData("user_action", "gesture", "detected_count", count);
    }

    /**
     * Maps the latest attestation result: 1 gives true, 0 gives false, and any other value gives
     * null, so no event is built.
     */
    public static GaGtmData getSafetyNetAttestationResult(Context context) {

        int isSafetyNetResult = NetworkAttestation.getLatestResult(context);

        if (isSafetyNetResult == 1) {
        return new GaGtmData.GaGtmEventData("safety_net", "attestation_result", "true", 1);
        }
        else if (isSafetyNetResult == 0) {
        return new GaGtmData.GaGtmEventData("safety_net", "attestation_result", "false", 1);
        } else {
        return null;
        }
    }

    /**
     * Besides counting, calls FirebaseAnalyticsController.sendEvent with voice_command_start on
     * every call.
     */
    public static void incrementDailyVoiceCommandCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_voice_command_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
        FirebaseAnalyticsController.sendEvent("voice_command_start");
    }

    /**
     * Shares its key with getDailyStartVoiceCommandCount; if both run with isCountReset true, the
     * one called second reads 0.
     */
    public static GaGtmData getDailyVoiceCommandCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_voice_command_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        return new GaGtmData.GaGtmEventData("user_action", "voice_command", "daily_count",count);
    }

    /**
     * Returns the raw daily count event first and, when GaGtmData.valueToLabel finds a bucket in
     * the voice command table, a second voice_command_dist event with that label and a value of 1.
     * A null label leaves only the count event in the list.
     */
    public static ArrayList<GaGtmData> getDailyStartVoiceCommandCount(Context context,
            SharedPreferences sp, boolean isCountReset) {
        String callbackEvent = "voice_command";
        String dailyCountAction = callbackEvent + "_dist";
        String key = context.getString(R.string.pref_key_daily_voice_command_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
        gaGtmDataList.add(
                new GaGtmData.GaGtmEventData(callbackEvent, "voice_command", "daily_count",count));

        String fixLabel = GaGtmData.valueToLabel(GaGtmData.sVoiceCommandCountList, count);

        if (fixLabel == null) { return gaGtmDataList; }

        GaGtmData.GaGtmEventData eventData = new GaGtmData.GaGtmEventData(callbackEvent,
                dailyCountAction, fixLabel, 1);
        gaGtmDataList.add(eventData);
        return gaGtmDataList;
    }

    /**
     * Buckets a count the caller supplies with getBasicDistributionAriaLabel, e.g. 4 gives 5 and
     * 30 gives more; nothing is read from preferences.
     */
    public static GaGtmData getDailyVoiceCommandCountDistribution(int count) {
        String fixLabel = getBasicDistributionAriaLabel(count);
        return new GaGtmData.GaGtmEventData("user_action", "voice_command", fixLabel, 1);
    }

    /**
     * Counts starts by voice and calls sendEvent on each call; the tap counterpart below uses its
     * own key and event name.
     */
    public static void incrementDailyStartClovaByVoiceCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_start_clova_by_voice_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
        FirebaseAnalyticsController.sendEvent("clova_start_with_voice_command");
    }

    /**
     * Same shape as getDailyStartVoiceCommandCount: a count event under the start_voice action,
     * plus a start_voice_dist bucket event when the shared count table yields a label.
     */
    public static ArrayList<GaGtmData> getDailyStartClovaByVoiceCount(Context context,
            SharedPreferences sp, boolean isCountReset) {
        String callbackEvent = "clova";
        String dailyCountAction = callbackEvent + "_start_voice";
        String dailyCountActionDist = callbackEvent + "_start_voice_dist";
        String key = context.getString(R.string.pref_key_daily_start_clova_by_voice_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
        gaGtmDataList.add(
                new GaGtmData.GaGtmEventData(callbackEvent, dailyCountAction, "daily_count", count));

        String fixLabel = GaGtmData.valueToLabel(GaGtmData.sClovaCountList, count);

        if (fixLabel == null) { return gaGtmDataList; }

        GaGtmData.GaGtmEventData eventData = new GaGtmData.GaGtmEventData(callbackEvent,
                dailyCountActionDist, fixLabel, 1);
        gaGtmDataList.add(eventData);
        return gaGtmDataList;
    }

    public static void incrementDailyStartClovaByTapCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_start_clova_by_tap_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
        FirebaseAnalyticsController.sendEvent("clova_start_with_tap");
    }

    /**
     * Like the by-voice variant but with the start_tap actions and key; both look up the same
     * bucket table.
     */
    public static ArrayList<GaGtmData> getDailyStartClovaByTapCount(Context context,
            SharedPreferences sp, boolean isCountReset) {
        String callbackEvent = "clova";
        String dailyCountAction = callbackEvent + "_start_tap";
        String dailyCountActionDist = callbackEvent + "_start_tap_dist";
        String key = context.getString(R.string.pref_key_daily_start_clova_by_tap_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
        gaGtmDataList.add(
                new GaGtmData.GaGtmEventData(callbackEvent, dailyCountAction, "daily_count", count));

        String fixLabel = GaGtmData.valueToLabel(GaGtmData.sClovaCountList, count);

        if (fixLabel == null) { return gaGtmDataList; }

        GaGtmData.GaGtmEventData eventData = new GaGtmData.GaGtmEventData(callbackEvent,
                dailyCountActionDist, fixLabel, 1);
        gaGtmDataList.add(eventData);
        return gaGtmDataList;
    }

    /**
     * Reads the counter fed by incrementDailyDeviceCrashCount and returns the count as the event
     * value.
     */
    public static GaGtmData getDailyCrashCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_device_crash_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        return new GaGtmData.GaGtmEventData("device", "crash", "daily_count",count);
    }

    public static void incrementDailyUnwearingCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_unwearing_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    /**
     * Reads the counter fed by incrementDailyUnwearingCount, returning the count as the event
     * value.
     */
    public static GaGtmData getDailyUnwearinCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_unwearing_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        return new GaGtmData.GaGtmEventData("user_action", "unwearing", "daily_count",count);
    }

    /**
     * Reads the counter fed by incrementDailyWearingCount; the int overload below builds the same
     * event from a count the caller already holds.
     */
    public static GaGtmData getDailyWearingCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_wearing_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        return new GaGtmData.GaGtmEventData("user_action", "wearing", "daily_count",count);
    }

    public static GaGtmData getDailyWearingCount(int newDailyWearingCount) {

        return new GaGtmData.GaGtmEventData("user_action", "wearing", "daily_count",
                newDailyWearingCount);
    }

    /**
     * Reports the sum built by addDailyWearingTime as the event value, in whatever unit the
     * callers add.
     */
    public static GaGtmData getDailyWearingTime(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_wearing_time);
        long wearingTime = sp.getLong(key, 0);
        if (isCountReset) { sp.edit().putLong(key, 0).apply(); }

        return new GaGtmData.GaGtmEventData("user_action", "wearing", "total_time",wearingTime);
    }

    /**
     * Buckets a wearing time with thresholds that are whole hours in milliseconds: 1, 2, 3, 5, 8
     * and 13 hours. Each label names the upper bound of its band, e.g. 9,000,000 is below
     * 10,800,000 and gives 3; zero or negative gives 0.
     */
    public static GaGtmData getDailyWearingTimeDistribution(long wearingTime) {
        String fixLabel;
        if (wearingTime <= 0) {
            fixLabel = "0";
        } else if (wearingTime < 3600000) {
            fixLabel = "1";
        } else if (wearingTime < 7200000) {
            fixLabel = "2";
        } else if (wearingTime < 10800000) {
            fixLabel = "3";
        } else if (wearingTime < 18000000) {
            fixLabel = "5";
        } else if (wearingTime < 28800000) {
            fixLabel = "8";
        } else if (wearingTime < 46800000) {
            fixLabel = "13";
        } else {
            fixLabel = "more";
        }
        return new GaGtmData.GaGtmEventData("user_action", "wearing", fixLabel, 1);
    }

    /**
     * Emits one event per time slot in fixed order, early_morning to midnight, with the slot count
     * as the value; the keys are the ones incrementDailyWearingTimingCount fills.
     */
    public static ArrayList<GaGtmData> getDailyWearingTimingDistribution(Context context,
            SharedPreferences sp, boolean isCountReset) {
        ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
        // One editor collects all six resets and only the midnight step calls apply, which commits
        // them together, so that apply must stay on the last reset.
        SharedPreferences.Editor editor = sp.edit();

        String key = context.getString(R.string.pref_key_daily_wearing_count_early_morning);
        int count = sp.getInt(key, 0);
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action", "wearing",
                "early_morning", count));
        if (isCountReset) { editor.putInt(key, 0); }

        key = context.getString(R.string.pref_key_daily_wearing_count_morning);
        count = sp.getInt(key, 0);
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action", "wearing",
                "morning", count));
        if (isCountReset) { editor.putInt(key, 0); }

        key = context.getString(R.string.pref_key_daily_wearing_count_noon);
        count = sp.getInt(key, 0);
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action", "wearing",
                "noon", count));
        if (isCountReset) { editor.putInt(key, 0); }

        key = context.getString(R.string.pref_key_daily_wearing_count_evening);
        count = sp.getInt(key, 0);
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action", "wearing",
                "evening", count));
        if (isCountReset) { editor.putInt(key, 0); }

        key = context.getString(R.string.pref_key_daily_wearing_count_night);
        count = sp.getInt(key, 0);
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action", "wearing",
                "night", count));
        if (isCountReset) { editor.putInt(key, 0); }

        key = context.getString(R.string.pref_key_daily_wearing_count_midnight);
        count = sp.getInt(key, 0);
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action", "wearing",
                "midnight", count));
        if (isCountReset) { editor.putInt(key, 0).apply(); }

        return gaGtmDataList;
    }

    /**
     * Returns null until both sides have a stored version. Otherwise two events: one whose action
     * says same or diff with the label L:left_R:right, and one under is_lr_firm_version_same with
     * true or false. For example 1.0.0 and 1.0.1 give lr_firm_version_diff with L:1.0.0_R:1.0.1
     * and a false flag.
     */
    public static ArrayList<GaGtmData> getFirmwareVersion(Context context, SharedPreferences sp) {
        ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
        String resultKey = "";
        String resultValue = "";
        String key_left = context.getString(R.string.pref_key_daily_left_firmware_version);
        String key_right = context.getString(R.string.pref_key_daily_right_firmware_version);
        String versionLeft = sp.getString(key_left, null);
        String versionRight = sp.getString(key_right, null);

        if (versionLeft == null) {
            return null;
        } else if (versionRight == null) {
            return null;
        } else if (versionRight.equals(versionLeft)) {
            resultKey = "lr_firm_version_same";
            resultValue = "true";
        } else {
            resultKey = "lr_firm_version_diff";
            resultValue = "false";
        }
        // Holds the combined left and right label; the true or false flag goes in the second
        // event.
        String is_lr_firm_version_same = "L:" + versionLeft + "_" + "R:" + versionRight;
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("device", resultKey,
                is_lr_firm_version_same, 1));
        gaGtmDataList.add(new GaGtmData.GaGtmEventData("device", "is_lr_firm_version_same",
                resultValue, 1));
        return gaGtmDataList;
    }

    public static GaGtmData getA2dpVolumeDistribution(Context context, SharedPreferences sp) {
        String key = context.getString(R.string.pref_key_daily_a2dp_volume);
        // The -1 default marks a volume never stored by setA2dpVolume; it returns null below, as
        // do values above 100.
        int value = sp.getInt(key, -1);

        HostAppLog.d(LOG_TAG, "getA2dpVolumeDistribution volume:" + value);

        if (value < 0) {
            return null;
        } else if (value > 100) {
            return null;
        }
        String fixLabel = null;
        // The first range in the table that matches wins; if none matches, fixLabel stays null and
        // no event is built.
        for (GaGtmData.Range range: GaGtmData.sVolumeRangeList) {
            if (range.isMatch(value)) {
                 fixLabel = range.mLabel;
                 break;
            }
        }

        HostAppLog.d(LOG_TAG, "getA2dpVolumeDistribution label:" + fixLabel);

        if (fixLabel == null) {
            return null;
        }
        GaGtmData.GaGtmEventData eventData = new GaGtmData.GaGtmEventData("settings",
                "a2dp_volume", fixLabel, 1);
        return eventData;
    }

    /**
     * Advances the shared days-since-last-report counter and returns the new value, e.g. a stored
     * 6 becomes 7 and 7 is returned. getDailyTalkConnectionRate and getWeeklyAnytimeTalkMyTalkTime
     * both call it, so each of those calls in a report adds one day.
     */
    public static int addDaysFromLastReport(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_days_from_last_report);
        int days = sp.getInt(key, 0);
        sp.edit().putInt(key, ++days).apply();
        return days;
    }

    /**
     * Upper-bound buckets 0, 1, 2, 3, 5, 8, 13, 21 and more; a value gets the smallest bound not
     * below it, e.g. 6 gives 8, and anything at or below zero gives 0.
     */
    private static String getBasicDistributionAriaLabel(int value) {
        String label;
        if (value <= 0) { label = "0"; }
        else if (value <= 1) { label = "1"; }
        else if (value <= 2) { label = "2"; }
        else if (value <= 3) { label = "3"; }
        else if (value <= 5) { label = "5"; }
        else if (value <= 8) { label = "8"; }
        else if (value <= 13) { label = "13"; }
        else if (value <= 21) { label = "21"; }
        else { label = "more" ; }
        return label;
    }

    /**
     * Same buckets as getBasicDistributionAriaLabel plus a 34 band, used for the weekly talk sum:
     * 30 gives 34 and 35 gives more.
     */
    private static String getTalkCountDistributionAriaLabel(int value) {
        String label;
        if (value <= 0) { label = "0"; }
        else if (value <= 1) { label = "1"; }
        else if (value <= 2) { label = "2"; }
        else if (value <= 3) { label = "3"; }
        else if (value <= 5) { label = "5"; }
        else if (value <= 8) { label = "8"; }
        else if (value <= 13) { label = "13"; }
        else if (value <= 21) { label = "21"; }
        else if (value <= 34) { label = "34"; }
        else { label = "more" ; }
        return label;
    }

    /**
     * Percentage bands for the connection rate, narrower near the top. For example 95 gives 94-97,
     * and any value at or below 49, negatives included, gives 0-49.
     */
    private static String getAnytimeTalkConnectionRateLabel(int value) {
        String label;
        if      (value <= 49) { label = "0-49"; }
        else if (value <= 59) { label = "50-59"; }
        else if (value <= 69) { label = "60-69"; }
        else if (value <= 79) { label = "70-79"; }
        else if (value <= 89) { label = "80-89"; }
        else if (value <= 93) { label = "90-93"; }
        else if (value <= 97) { label = "94-97"; }
        else                  { label = "98-100"; }
        return label;
    }

    /**
     * Adds one connection's time and counts that connection in the same editor, so
     * getDailyBluetoothConnectedTime can divide the total by the number of connections.
     */
    public static void addDailyBluetoothConnectedTime(Context context, long addTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_bluetooth_connected_time);
        long time = sp.getLong(key, 0);
        String key2 = context.getString(R.string.pref_key_daily_bluetooth_connected_count);
        int count = sp.getInt(key2, 0);
        sp.edit().putLong(key, time + addTime)
                .putInt(key2, count + 1).apply();
    }

    public static void incrementDailyBluetoothConnectCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_bluetooth_connect_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    /**
     * Connect and disconnect counts use separate keys and are read and reset independently.
     */
    public static GaGtmData getDailyBluetoothConnectCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_bluetooth_connect_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        return new GaGtmData.GaGtmEventData("bluetooth", "connect", "daily_count", count);
    }

    public static GaGtmData getDailyBluetoothDisconnectCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_bluetooth_disconnect_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        return new GaGtmData.GaGtmEventData("bluetooth", "disconnect", "daily_count", count);
    }

    public static void incrementDailyBluetoothDisconnectCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_bluetooth_disconnect_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    /**
     * Reports the mean connected time per connection by integer division, e.g. 5000 over 3 gives
     * 1666. The reset runs before the null checks, so the counters are cleared even when a zero
     * count, or a zero mean such as 2 over 3, returns null.
     */
    public static GaGtmData getDailyBluetoothConnectedTime(Context context,
            SharedPreferences sp, boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_bluetooth_connected_time);
        long time = sp.getLong(key, 0);
        String key2 = context.getString(R.string.pref_key_daily_bluetooth_connected_count);
        int count = sp.getInt(key2, 0);

        if (isCountReset) {
            sp.edit().putLong(key, 0L).putInt(key2, 0).apply();
        }
        if (count == 0) { return null; }
        long average = time / count;
        if (average == 0) { return null; }

        // Built as a timing record rather than an event.
        return new GaGtmData.GaGtmTimingData("user_action", "bt_connected",
                "total_time", average);
    }

    /**
     * Mean talk time per my-talk session from the keys written by addAnytimeTalkMyTalkTime. Reset
     * clears only the count; the time key is read and cleared by getWeeklyAnytimeTalkMyTalkTime,
     * so this must run before that reset or the mean comes out 0 and returns null.
     */
    public static GaGtmData.GaGtmTimingData getDailyAnytimeTalkMyTalkTimeAverage(Context context,
            SharedPreferences sp, boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_time);
        long time = sp.getLong(key, 0);
        String key2 = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_count);
        int count = sp.getInt(key2, 0);

        if (isCountReset) { sp.edit().putInt(key2, 0).apply(); }
        // No sessions since the last count reset gives null instead of a division by zero.
        if (count == 0) { return null; }

        long average = time / count;
        if (average == 0) { return null; }

        return new GaGtmData.GaGtmTimingData("anytime_talk", "talk",
                "time_my_talk_average", average);
    }

    /**
     * Adds the session length and increments the session count in one commit, the pair the average
     * divides.
     */
    public static void addAnytimeTalkMyTalkTime(Context context, long addTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String key = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_time);
        String key2 = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_count);
        long time =  sp.getLong(key, 0);
        int count = sp.getInt(key2, 0);
        editor.putLong(key, time + addTime).putInt(key2, ++count).apply();
    }

    /**
     * Counts starts under a key separate from the session count above;
     * getWeeklyAnytimeTalkMyTalkCount reads it. Each call also calls sendEvent.
     */
    public static void addAnytimeTalkMyTalkCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_start_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
        FirebaseAnalyticsController.sendEvent("anytime_talk_start_my_tark");
    }

    /**
     * Feeds getDailyMyTalkCount, which reports a bucket label of this count.
     */
    public static void incrementDailyMyTalkCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_my_talk_start_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    public static GaGtmData getDailyMyTalkCount(Context context, SharedPreferences sp,
                                                boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_my_talk_start_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }
        // The count is bucketed, so the event carries a label and a value of 1.
        return new GaGtmData.GaGtmEventData("anytime_talk", "talk",
                getBasicDistributionAriaLabel(count), 1);
    }

    /**
     * Success percentage of talk connection attempts, reported only once the days counter reaches
     * 7. The try and success counts are read and, with isCountReset, zeroed on every call, so the
     * reported rate covers only the counts gathered since the previous call.
     */
    public static GaGtmData getDailyTalkConnectionRate(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String totalCountKey = context.getString(R.string.pref_key_daily_talk_connection_try_count);
        String successCountKey =
                context.getString(R.string.pref_key_daily_talk_connection_success_count);
        String dayKey = context.getString(R.string.pref_key_days_from_last_report);

        int totalCount = sp.getInt(totalCountKey, 0);
        int successCount = sp.getInt(successCountKey, 0);
        // Integer percentage, e.g. 7 successes out of 9 tries give 700 / 9 = 77, labelled 70-79;
        // no tries gives 0, and the method later returns null.
        int connectionRate =
                (successCount >= 0 && totalCount > 0) ? successCount * 100 / totalCount : 0;

        if (isCountReset) {
            sp.edit().putInt(totalCountKey, 0)
                    .putInt(successCountKey, 0).apply();
        }

        // Advances the shared days counter on every call; below 7 it returns null, and at 7 or
        // more it zeroes the counter so the next week starts over. getWeeklyAnytimeTalkMyTalkCount
        // called after this in the same report then sees 0.
        int days = addDaysFromLastReport(context);
        if (days < 7) {
            return null;
        } else {
            sp.edit().putInt(dayKey, 0).apply();
        }

        // Checked after the day reset, so a week with no attempts still restarts the day count.
        if (totalCount == 0) return null;

        return new GaGtmData.GaGtmEventData("anytime_talk", "connect",
                getAnytimeTalkConnectionRateLabel(connectionRate), 1);
    }

    /**
     * One-line read, add one and apply; the rate divides the success count by this try count.
     */
    public static void incrementDailyTalkConnectionTryCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_talk_connection_try_count);
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    /**
     * Counterpart of the try count; it should not exceed it for the rate to stay within 0 to 100.
     */
    public static void incrementDailyTalkConnectionSuccessCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_talk_connection_success_count);
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    /**
     * Accumulates the value read by getDailyWearingTime and bucketed by
     * getDailyWearingTimeDistribution.
     */
    public static void addDailyWearingTime(Context context, long addTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_wearing_time);
        long time = sp.getLong(key, 0);
        sp.edit().putLong(key, time + addTime).apply();
    }

    /**
     * Adds time and bumps the count through the same editor, applying after each put; after both
     * applies the time and the count describe the same sessions.
     */
    public static void addDailyTalkPreparationTime(Context context, long addTime) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String key = context.getString(R.string.pref_key_daily_talk_preparation_time);
        long time = sp.getLong(key, 0L);
        editor.putLong(key, time + addTime).apply();

        key = context.getString(R.string.pref_key_daily_talk_preparation_count);
        int count = sp.getInt(key, 0);
        editor.putInt(key, ++count).apply();
    }

    public static GaGtmData.GaGtmTimingData getDailyTalkPreparationTimeAverage(Context context,
            SharedPreferences sp, boolean isCountReset) {
        String countKey = context.getString(R.string.pref_key_daily_talk_preparation_count);
        int count = sp.getInt(countKey, 0);
        String timeKey = context.getString(R.string.pref_key_daily_talk_preparation_time);
        long time = sp.getLong(timeKey, 0L);

        // A zero or negative count or time gives an average of 0, which returns null below;
        // otherwise integer division, e.g. 9000 over 4 gives 2250.
        long average = (count <= 0 || time <= 0) ? 0L : time / (long) count;

        // The reset comes before the null check, so the counters are cleared even when no event is
        // returned.
        if (isCountReset) {
            sp.edit().putLong(timeKey, 0L).apply();
            sp.edit().putInt(countKey, 0).apply();
        }
        if (average == 0) { return null; }

        return new GaGtmData.GaGtmTimingData("anytime_talk", "talk",
                "time_talk_preparation", average);
    }

    public static void incrementDailyChargingCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_charging_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    /**
     * Returns a charging_count event with the raw count and, when the charging count table has a
     * bucket for it, a charging_count_dist event with that label.
     */
    public static ArrayList<GaGtmData> getDailyChargingCount(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String callbackEvent =  "user_action";
        String dailyCountAction = "charging_count_dist";
        String key = context.getString(R.string.pref_key_daily_charging_count);
        int count = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
        gaGtmDataList.add(
                new GaGtmData.GaGtmEventData(callbackEvent, "charging_count",
                        "daily_count", count));

        String fixLabel = GaGtmData.valueToLabel(GaGtmData.sChargingCountList, count);

        if (fixLabel == null) { return gaGtmDataList; }

        GaGtmData.GaGtmEventData eventData = new GaGtmData.GaGtmEventData(callbackEvent,
                dailyCountAction, fixLabel, 1);
        gaGtmDataList.add(eventData);
        return gaGtmDataList;
    }

    public static void incrementDailyShortPressCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_short_press_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    public static void incrementDailyLongPressCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_long_press_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    /**
     * Feeds getDailyWearingCount; incrementDailyWearingTimingCount tracks the same moment by time
     * of day under separate keys.
     */
    public static void incrementDailyWearingCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_wearing_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    /**
     * Delegates to the shared TapTimingData, which ignores actions that have no Data entry.
     */
    public static void incrementDailyTapTimingCount(Context context, TouchAction touchAction,
            Calendar calendar) {
        mTapTimingData.inclement(context, touchAction, calendar);
    }

    /**
     * Picks a slot key from the hour: 3-4 early morning, 5-10 morning, 11-14 noon, 15-17 evening,
     * 18-22 night, and 23 or 0-2 midnight. For example 14:30 has hour 14 and counts as noon.
     */
    public static void incrementDailyWearingTimingCount(Context context, Calendar calendar) {
        String key;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= WEARING_TIMING_EARLY_MORNING_START) {
            if (hour < WEARING_TIMING_MORNING_START) {
                key = context.getString(R.string.pref_key_daily_wearing_count_early_morning);
            } else if (hour < WEARING_TIMING_EARLY_NOON_START) {
                key = context.getString(R.string.pref_key_daily_wearing_count_morning);
            } else if (hour < WEARING_TIMING_EARLY_EVENING_START) {
                key = context.getString(R.string.pref_key_daily_wearing_count_noon);
            } else if (hour < WEARING_TIMING_EARLY_NIGHT_START) {
                key = context.getString(R.string.pref_key_daily_wearing_count_evening);
            } else if (hour < WEARING_TIMING_EARLY_MIDNIGHT_START) {
                key = context.getString(R.string.pref_key_daily_wearing_count_night);
            } else {
                key = context.getString(R.string.pref_key_daily_wearing_count_midnight);
            }
        } else {
            // Hours before 3 belong to the midnight slot that began at 23 the evening before.
            key = context.getString(R.string.pref_key_daily_wearing_count_midnight);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    public static void incrementDailyDeviceCrashCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_device_crash_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    public static void incrementDailyAccessoryPairingCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_accessory_pairing_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    public static void incrementDailyAccessoryConnectCount(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_accessory_connect_count);
        int count = sp.getInt(key, 0);
        ++count;
        sp.edit().putInt(key, count).apply();
    }

    /**
     * Classifies the user for the day: any pairing means a new user, otherwise any connection
     * means an active user, otherwise inactive. Both counts are read, then zeroed on reset; the
     * device name is kept and is null if setDailyAccessoryConnectDeviceName never ran. For example
     * 1 pairing and 5 connects give active_user and new_user.
     */
    public static GaGtmData getDailyUserTypeDistribution(Context context, SharedPreferences sp,
            boolean isCountReset) {
        String key = context.getString(R.string.pref_key_daily_accessory_pairing_count);
        int pairingCount = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        key = context.getString(R.string.pref_key_daily_accessory_connect_count);
        int connectCount = sp.getInt(key, 0);
        if (isCountReset) { sp.edit().putInt(key, 0).apply(); }

        key = context.getString(R.string.pref_key_daily_accessory_connect_device_name);
        String accessoryName = sp.getString(key,null);

        String basicAction;
        String activeAction;
        if (pairingCount > 0) {
            basicAction = "active_user";
            activeAction = "new_user";
        } else if (connectCount > 0) {
            basicAction = "active_user";
            activeAction = "active_user";
        } else {
            basicAction = "inactive_user";
            activeAction = "inactive_user";
        }
        // Uses the forward event type with the accessory name in the first slot and a value of 0.
        return new GaGtmData.GaGtmForwardEventData(accessoryName, basicAction,
                activeAction, 0);
    }

    public static void setDailyAccessoryConnectDeviceName(Context context, String deviceName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_accessory_connect_device_name);
        sp.edit().putString(key, deviceName).apply();
    }

    public static void setAnytimeTalkGroupMemberCount(Context context, int memberCount) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_anytime_talk_member_count);
        sp.edit().putInt(key, memberCount).apply();
    }

    /**
     * A member count of 0, also the default when none was set, returns null; otherwise the count
     * becomes a decimal label, e.g. 4 gives 4.
     */
    public static GaGtmData getAnytimeTalkMemberCountDistribution(
            Context context, SharedPreferences sp) {
        String key = context.getString(R.string.pref_key_daily_anytime_talk_member_count);
        int count = sp.getInt(key, 0);

        if (count == 0) {
            return null;
        }
        String fixLabel = count + "";
        return new GaGtmData.GaGtmEventData("anytime_talk", "anytime_talk_member_count", fixLabel, 1);
    }

    /**
     * Null when no sign-in result is stored; the reset only runs when there is a result to report.
     */
    public static GaGtmData getAnytimeTalkSignInLatestResult(Context context,
            boolean isCountReset) {
        String latestResult = SignInResultUtil.getSignInLatestResult(context);
        if (latestResult == null) {
            return null;
        }
        if (isCountReset) { SignInResultUtil.resetSignInLatestResult(context); }

        return new GaGtmData.GaGtmEventData("anytime_talk", "anytime_talk_sign_in_result",
                latestResult, 1);
    }

    public static GaGtmData getAnytimeTalkSetupDistribution(Context context) {
        AnytimeTalkSettings settings = new AnytimeTalkSettings(context);
        boolean isAnytimetalkEnabled = settings.isAnytimeTalkSetupCompleted();
        String fixLabel = isAnytimetalkEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "anytime_talk_setup", fixLabel, 1);
    }

    /**
     * Each gesture getter builds a fresh HeadGestureSettings and reports one of its booleans as on
     * or off under its own action name.
     */
    public static GaGtmData getGestureSettingDistribution(Context context) {
        HeadGestureSettings settings = new HeadGestureSettings(context);
        boolean isGesturAvailable = settings.isHeadGestureEnabled();
        String fixLabel = isGesturAvailable ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "gesture", fixLabel, 1);
    }

    public static GaGtmData getGestureConfirmSettingDistribution(Context context) {
        HeadGestureSettings settings = new HeadGestureSettings(context);
        boolean isGesturRingEnabled = settings.getResponseToAssistantPreference();
        String fixLabel = isGesturRingEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "gesture_confirm", fixLabel, 1);
    }

    public static GaGtmData getGestureReadoutCancelSettingDistribution(Context context) {
        HeadGestureSettings settings = new HeadGestureSettings(context);
        boolean isGesturRingEnabled = settings.getCancelReadoutPreference();
        String fixLabel = isGesturRingEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "gesture_readout_cancel", fixLabel, 1);
    }

    public static GaGtmData getGesturePlayControlSettingDistribution(Context context) {
        HeadGestureSettings settings = new HeadGestureSettings(context);
        boolean isGesturRingEnabled = settings.getPlayPrevOrNextAudioPreference();
        String fixLabel = isGesturRingEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "gesture_play_control", fixLabel, 1);
    }

    public static GaGtmData getGestureRingSettingDistribution(Context context) {
        HeadGestureSettings settings = new HeadGestureSettings(context);
        boolean isGesturRingEnabled = settings.getResponseToIncomingCallPreference();
        String fixLabel = isGesturRingEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "gesture_ring", fixLabel, 1);
    }

    public static GaGtmData getGestureAnytimeTalkSettingDistribution(Context context) {
        HeadGestureSettings settings = new HeadGestureSettings(context);
        boolean isGestureAnytimeTalkEnabled = settings.getResponseToAnytimeTalkPreference();
        String fixLabel = isGestureAnytimeTalkEnabled ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "gesture_anytime_talk", fixLabel, 1);
    }

    public static GaGtmData getVoiceAssistantSetupDistribution(Context context) {
        TutorialSettingsManager tsm = new TutorialSettingsManager(context);
        boolean isSetupComplete = tsm.isVoiceAssistantSetupProgressCompleted();
        String fixLabel = isSetupComplete ? "on" : "off";
        return new GaGtmData.GaGtmEventData("settings", "voice_assistant_setup", fixLabel, 1);
    }

    /**
     * Reports whether the named package is installed, as the strings true or false.
     */
    public static GaGtmData getXea10HostAppInstalled(Context context) {
        boolean installed = isPackageInstalled(context, "com.velnenor.hostapp.xea10");

        String resultValue = (installed == true ? "true" : "false");

        return new GaGtmData.GaGtmEventData("others", "xea10_host_app_installed", resultValue, 1);
    }

    /**
     * Packs a version into one int as major<<24 | minor<<16 | patch<<8 | first suffix letter, e.g.
     * 1.2.3a gives 0x01020361 and 1.2.3 gives 0x01020300. Null or a non-matching string gives -1.
     * A part above 255 spills into the field to its left, and a major part of 128 or more makes
     * the result negative.
     */
    private static int versionValue(String version) {
        if (version == null) {
            return -1;
        }
        int[] versionArray = new int[4];
        Matcher matcher = VERSION_PATTERN.matcher(version);

        if (matcher.matches()) {
            versionArray[0] = Integer.parseInt(matcher.group(1));
            versionArray[1] = Integer.parseInt(matcher.group(2));
            versionArray[2] = Integer.parseInt(matcher.group(3));
            String alpha = matcher.group(4);
            if (alpha != null && !alpha.isEmpty()) {
                // Only the first letter counts, as its byte value; for the ASCII letters the
                // pattern allows, this is the character code, e.g. a is 0x61.
                versionArray[3] = alpha.getBytes()[0];
            }
            int value = (versionArray[0]<<24)
                    | (versionArray[1]<<16)
                    | (versionArray[2]<<8)
                    | versionArray[3];

            return value;
        } else {
            return -1;
        }
    }

    /**
     * True only for a non-null string that fully matches VERSION_PATTERN, e.g. 2.0.1 or 2.0.1c,
     * but not 2.0 or v2.0.1.
     */
    private static boolean isValidVersion(String version) {
        if(version == null) { return false; }
        Matcher matcher = VERSION_PATTERN.matcher(version);
        return matcher.matches();
    }

    /**
     * Stores one side's version without letting unknown replace a known version. Invalid input is
     * stored as unknown; a saved value containing unknown is always replaced; a saved valid
     * version is replaced only by another valid one. For example, saved 1.0.0 with a null new
     * value stays 1.0.0, while saved unknown with new 1.0.1 becomes 1.0.1.
     */
    private static void writeFirmwareVersion(Context context, String key, String version) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String versionPref = isValidVersion(version) ? version: "unknown";

        String savedPref = sp.getString(key, null);

        if (savedPref != null) {
            if (savedPref.contains("unknown")) {
                editor.putString(key, versionPref).apply();
            } else {
                if (!versionPref.contains("unknown")) {
                    editor.putString(key, versionPref).apply();
                }
            }
        } else {
            editor.putString(key, versionPref).apply();
        }
    }

    /**
     * Each side is written separately, so a bad value for one side does not block the other.
     */
    public static void setFirmwareVersion(Context context, String new_left_version,
            String new_right_version) {

        HostAppLog.d(LOG_TAG, "setFirmwareVersion left:" + new_left_version
                + " right:" + new_right_version);

        String key_left = context.getString(R.string.pref_key_daily_left_firmware_version);
        String key_right = context.getString(R.string.pref_key_daily_right_firmware_version);

        writeFirmwareVersion(context, key_left, new_left_version);
        writeFirmwareVersion(context, key_right, new_right_version);
    }

    /**
     * Stores the raw volume; getA2dpVolumeDistribution later rejects values outside 0 to 100.
     */
    public static void setA2dpVolume(Context context, int volume) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_key_daily_a2dp_volume);
        HostAppLog.d(LOG_TAG, "setA2dpVolume volume:" + volume);
        sp.edit().putInt(key, volume).apply();
    }

    /**
     * Reads one int from the external preferences provider: it queries the provider URI for the
     * row whose key equals the given key and takes the value column of the first row. A null
     * cursor, no row or no value column all give -1, which a stored -1 cannot be told apart from.
     */
    public static int requestIntegerValueToSpot(Context context, String key) {
        Cursor cursor = null;
        String where = "key = ?";
        String[] selectionArgs = new String[] { key };
        int value = -1;

        Uri uriPref = SmartEarUris.PreferencesUriFactory.getPreferencesUri(context);
        // The key is passed as a selection argument, not spliced into the where text.
        cursor = context.getContentResolver().query(uriPref, null, where, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("value");
                    if (index != -1) { value = cursor.getInt(index); }
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading the column throws.
                cursor.close();
            }
            return value;
        }
        return value;
    }

    /**
     * Same lookup as the int variant, returning -1 as a long when nothing is found.
     */
    public static long requestLongValueToSpot(Context context, String key) {
        Cursor cursor = null;
        String where = "key = ?";
        String[] selectionArgs = new String[] { key };
        long value = -1;

        Uri uriPref = SmartEarUris.PreferencesUriFactory.getPreferencesUri(context);
        cursor = context.getContentResolver().query(uriPref, null, where, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("value");
                    if (index != -1) { value = cursor.getLong(index); }
                }
            } finally {
                cursor.close();
            }
            return value;
        }
        return value;
    }

    /**
     * Same lookup again, returning null when the cursor, row or column is missing.
     */
    public static String requestStringValueToSpot(Context context, String key) {
        Cursor cursor = null;
        String where = "key = ?";
        String[] selectionArgs = new String[] { key };
        String value = null;

        Uri uriPref = SmartEarUris.PreferencesUriFactory.getPreferencesUri(context);
        cursor = context.getContentResolver().query(uriPref, null, where, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("value");
                    if (index != -1) { value = cursor.getString(index); }
                }
            } finally {
                cursor.close();
            }
            return value;
        }
        return value;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is mapped to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Adds the day's my-talk start count to a weekly sum and reports the sum's bucket once the
     * shared days counter reaches 7. It reads the days counter without advancing it, so another
     * method must advance it first; at 7 or more it zeroes both the days and the sum. With
     * isCountReset false the same daily count is added again on the next call.
     */
    public static GaGtmData getWeeklyAnytimeTalkMyTalkCount(
            Context context, SharedPreferences sp, boolean isCountReset) {
        String countKey = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_start_count);
        int count = sp.getInt(countKey, 0);
        String sumKey = context.getString(R.string.pref_key_weekly_anytime_talk_my_talk_count_week_sum);
        String dayKey = context.getString(R.string.pref_key_days_from_last_report);

        if (isCountReset) { sp.edit().putInt(countKey, 0).apply(); }

        // For example, a stored sum of 10 plus today's 3 gives 13: on day 7 or later the event
        // label is 13, otherwise 13 is saved for the next call.
        int sum = sp.getInt(sumKey, 0) + count;
        int days = sp.getInt(dayKey, 0);
        if (days < 7) {
            sp.edit().putInt(sumKey, sum).apply();
            return null;
        }
        // The two resets are applied separately; days and sum both restart from zero for the next
        // week.
        sp.edit().putInt(dayKey, 0).apply();
        sp.edit().putInt(sumKey, 0).apply();
        return new GaGtmData.GaGtmEventData(
                "anytime_talk", "talk_count_week", getTalkCountDistributionAriaLabel(sum), 1);
    }

    /**
     * Weekly sum of relay talk time, built like the count above but reported as a timing record
     * with the raw sum. It reads the days counter and never zeroes it, so whether it reports
     * depends on the counter as earlier calls in the same report left it.
     */
    public static GaGtmData.GaGtmTimingData getWeeklyAnytimeTalkMyTalkTimeInRelay(
            Context context, SharedPreferences sp, boolean isCountReset) {
        String timeKey = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_time_in_relay);
        long time = sp.getLong(timeKey, 0L);
        String sumTimeKey =
                context.getString(R.string.pref_key_weekly_anytime_talk_my_talk_time_in_relay_week_sum);
        String dayKey = context.getString(R.string.pref_key_days_from_last_report);

        if (isCountReset) { sp.edit().putLong(timeKey, 0L).apply(); }

        long sumTime = sp.getLong(sumTimeKey, 0L) + time;
        int days = sp.getInt(dayKey, 0);
        if (days < 7) {
            sp.edit().putLong(sumTimeKey, sumTime).apply();
            return null;
        }
        sp.edit().putLong(sumTimeKey, 0L).apply();
        return new GaGtmData.GaGtmTimingData(
                "anytime_talk", "talk", "talk_time_in_relay_week_sum", sumTime);
    }

    /**
     * Weekly sum of my-talk time. Unlike the two weekly methods above, it advances the days
     * counter itself through addDaysFromLastReport; at 7 or more it clears only the sum, not the
     * days counter, so it reports again on later calls until another method zeroes the days.
     */
    public static GaGtmData.GaGtmTimingData getWeeklyAnytimeTalkMyTalkTime(
            Context context, SharedPreferences sp, boolean isCountReset) {
        String timeKey = context.getString(R.string.pref_key_daily_anytime_talk_my_talk_time);
        long time = sp.getLong(timeKey, 0L);
        String sumTimeKey =
                context.getString(R.string.pref_key_weekly_anytime_talk_my_talk_time_week_sum);

        // Clears the same time key that getDailyAnytimeTalkMyTalkTimeAverage divides, so that
        // average has to be taken before this runs.
        if (isCountReset) { sp.edit().putLong(timeKey, 0L).apply(); }

        long sumTime = sp.getLong(sumTimeKey, 0L) + time;
        int days = addDaysFromLastReport(context);
        if (days < 7) {
            sp.edit().putLong(sumTimeKey, sumTime).apply();
            return null;
        }
        sp.edit().putLong(sumTimeKey, 0L).apply();
        return new GaGtmData.GaGtmTimingData(
                "anytime_talk", "talk", "talk_time_week_sum", sumTime);
    }

    /**
     * Tap counts per touch action and time-of-day slot, plus a total per action. Each Data builds
     * its preference keys from a fixed prefix, the action name and the slot name, so the full set
     * of keys follows from the two maps alone.
     */
    public static class TapTimingData {
        /**
         * Copy-on-write list, filled once in the constructor and only iterated after that.
         */
        private CopyOnWriteArrayList<Data> mDataList = new CopyOnWriteArrayList<Data>();

        public static class Data {
            /**
             * Prefix of every tap timing key, e.g. daily_tap_count_right_single_tap_morning.
             */
            public static final String PrefKeyPrefix = "daily_tap_count";

            /**
             * Names used both inside keys and as the event action; covers all eight actions the
             * TapTimingData constructor adds.
             */
            private static HashMap<TouchAction, String> sTypeToStringMap = new HashMap<>();
            static {
                sTypeToStringMap.put(TouchAction.RightSingleTap, "right_single_tap");
                sTypeToStringMap.put(TouchAction.RightDoubleTap, "right_double_tap");
                sTypeToStringMap.put(TouchAction.RightTripleTap, "right_triple_tap");
                sTypeToStringMap.put(TouchAction.RightLongTap, "right_long_tap");
                sTypeToStringMap.put(TouchAction.LeftSingleTap, "left_single_tap");
                sTypeToStringMap.put(TouchAction.LeftDoubleTap, "left_double_tap");
                sTypeToStringMap.put(TouchAction.LeftTripleTap, "left_triple_tap");
                sTypeToStringMap.put(TouchAction.LeftLongTap, "left_long_tap");
            }

            private TouchAction mType;

            public Data(TouchAction type) {
                mType = type;
            }

            public TouchAction getType() {
                return mType;
            }

            /**
             * Joins the prefix, the action name and the slot name with underscores; the total slot
             * gives keys ending in _total.
             */
            private String getPrefKey(Timing timing) {
                StringBuilder builder = new StringBuilder();
                builder.append(PrefKeyPrefix).append('_')
                        .append(sTypeToStringMap.get(mType)).append('_')
                        .append(timing.name());
                return builder.toString();
            }

            /**
             * Finds the slot whose start is at or below the shifted hour and whose end is above
             * it. Every hour from 0 to 23 lands in one of the six real slots, e.g. 1 becomes 25
             * and falls in midnight (23 to 27); the -1 bounds of total never match.
             */
            private Timing getTiming(Calendar calendar) {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                // Hours after midnight belong to the previous day's midnight slot (23-27)
                if (hour >= 0 && hour < Timing.early_morning.mStart) {
                    // Only hours 0 to 2 are shifted; 3 and above stay as they are.
                    hour += 24;
                }
                for (Timing timing : Timing.values()) {
                    if (timing.mStart <= hour && hour < timing.mEnd) {
                        return timing;
                    }
                }
                return null;
            }

            public void inclement(Context context, Calendar calendar) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                // The total is counted first and on every call, so it equals the sum of the slot
                // counts whenever getTiming finds a slot.
                String totalKey = getPrefKey(Timing.total);
                int totalCount = sp.getInt(totalKey, 0);
                sp.edit().putInt(totalKey, ++totalCount).apply();

                // The slot is counted after the total; a null slot leaves only the total changed.
                Timing timing = getTiming(calendar);
                if (timing == null) {
                    return;
                }

                String key = getPrefKey(timing);
                int count = sp.getInt(key, 0);
                sp.edit().putInt(key, ++count).apply();
            }

            /**
             * Zeroes the total and every slot key with one apply per key; Timing.values includes
             * total, so the loop zeroes it as well.
             */
            public void clearCounter(Context context) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                String totalKey = getPrefKey(Timing.total);
                sp.edit().putInt(totalKey, 0).apply();

                for (Timing v : Timing.values()) {
                    String key = getPrefKey(v);
                    sp.edit().putInt(key, 0).apply();
                }
            }

            /**
             * One event per Timing value, total included, in enum order: the action is the tap
             * name, the label is the slot name and the value is the count. Resets go through one
             * editor, with an apply after each put.
             */
            public ArrayList<GaGtmData> getGaGtmDataList(Context context, SharedPreferences sp,
                    boolean isCountReset) {
                SharedPreferences.Editor editor = sp.edit();
                ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
                String typeName = sTypeToStringMap.get(mType);
                for (Timing timing : Timing.values()) {
                    String prefKey = getPrefKey(timing);
                    int count = sp.getInt(prefKey, 0);
                    String fixLabel = timing.name();
                    gaGtmDataList.add(new GaGtmData.GaGtmEventData("user_action",
                            typeName, fixLabel, count));
                    // Each key is zeroed right after it is read, so the event still carries the
                    // old count.
                    if (isCountReset) { editor.putInt(prefKey, 0).apply(); }
                }

                return gaGtmDataList;
            }
        }

        /**
         * Slots in hours of the day, with an inclusive start and an exclusive end; midnight runs
         * past 24 to take in hours 0 to 2 after getTiming shifts them. total is a marker for the
         * per-action total key and matches no hour.
         */
        public static enum Timing {
            early_morning(3, 5),
            morning(5, 11),
            noon(11, 15),
            evening(15, 18),
            night(18, 23),
            midnight(23, 27),
            total(-1, -1);

            public int mStart;
            public int mEnd;

            private Timing(int start, int end) {
                mStart = start;
                mEnd = end;
            }
        }

        /**
         * Fixes both the action set and the order of the report: right actions first, then left,
         * each as single, double, triple and long tap.
         */
        public TapTimingData() {
            mDataList.add(new Data(TouchAction.RightSingleTap));
            mDataList.add(new Data(TouchAction.RightDoubleTap));
            mDataList.add(new Data(TouchAction.RightTripleTap));
            mDataList.add(new Data(TouchAction.RightLongTap));
            mDataList.add(new Data(TouchAction.LeftSingleTap));
            mDataList.add(new Data(TouchAction.LeftDoubleTap));
            mDataList.add(new Data(TouchAction.LeftTripleTap));
            mDataList.add(new Data(TouchAction.LeftLongTap));
        }

        /**
         * Linear search comparing enum values by identity; returns null for actions with no entry.
         */
        public Data getData(TouchAction type) {
            for (Data data : mDataList) {
                if (data.getType() == type) {
                    return data;
                }
            }
            return null;
        }

        public void inclement(Context context, TouchAction touchAction, Calendar calendar) {
            Data data = getData(touchAction);
            if (data == null) {
                return;
            }
            data.inclement(context, calendar);
        }

        /**
         * Zeroes every key of every action.
         */
        public void clear(Context context) {
            for (Data data : mDataList) {
                data.clearCounter(context);
            }
        }

        /**
         * Concatenates each Data's seven events in constructor order, giving 56 events for the
         * eight actions.
         */
        public ArrayList<GaGtmData> getGaGtmDataList(Context context, SharedPreferences sp,
                boolean isCountReset) {
            ArrayList<GaGtmData> gaGtmDataList = new ArrayList<>();
            for (Data data : mDataList) {
                gaGtmDataList.addAll(data.getGaGtmDataList(context, sp, isCountReset));
            }

            return gaGtmDataList;
        }
    }
}
