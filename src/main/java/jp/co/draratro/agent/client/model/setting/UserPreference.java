/*
 * Declares the storage keys for user settings and registers each one with its default value on the
 * base Preference. Most defaults are constants. One default comes from a boolean resource, and the
 * notification app list default is built from the installed apps. That list takes the recommended
 * packages named in a resource array that are installed and not older than a version read from a
 * second resource array. It is then serialized to a JSON string. All of this runs in the
 * constructor, so building the object queries PackageManager.
 */
package jp.co.draratro.agent.client.model.setting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.util.preference.Preference;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;

public class UserPreference extends Preference {

    /**
     * registerSetting receives each constant's string value, not its name, so editing any of these
     * strings gives that setting a different key.
     */
    public static final String COMM_GENERATE_AUTO_REPLY_KEY = "comm_generate_auto_reply_key";
    public static final String COMM_ENABLE_NOTIFY_SOUND_KEY = "comm_enable_notify_sound_key";
    public static final String COMM_SEND_CONFIRM_KEY = "comm_send_confirm_key";
    public static final String COMM_SENT_READOUT_KEY = "comm_sent_readout_key";
    public static final String COMM_CAN_REPLY_PERIOD_KEY = "comm_can_reply_period_key";
    public static final String COMM_READ_CONFIRM_KEY = "comm_read_confirm_key";
    public static final String COMM_REPLY_CONFIRM_KEY = "comm_reply_confirm_key";
    public static final String COMM_CONFIRM_REPLY_SUPPRESS_SYSTEM_UTTERANCE_KEY = "comm_confirm_reply_suppress_system_utterance_key";
    public static final String COMM_REPLY_SKIP_CONFIRM_PERIOD_KEY = "comm_reply_skip_confirm_period";
    public static final String RINGTONE_KEY = "ringtone_key";
    public static final String PRIVACY_KEY = "privacy_setting";
    public static final String NAVI_TRANSIT_MODE_KEY = "navi_transit_mode";
    public static final String SONG_TITLE_SPEAK_KEY = "song_title_speak_type";
    public static final String PREVIOUS_LOCALE_KEY = "previous_locale_key";
    public static final String PREVIOUS_ARCHIVE_KEY = "previous_archive_key";
    public static final String LOCALE_KEY = "locale_key";
    public static final String ARCHIVE_KEY = "archive_key";
    public static final String PREVIOUS_DISPLAY_VOICE_KEY = "previous_display_voice_key";
    public static final String SPEECH_SPEED_KEY = "speech_speed_key";
    public static final String SPEECH_RECOGNITION_STARTING_VOICE_KEY = "speech_recognition_starting_voice_key";
    public static final String TEMPERATURE_UNIT_KEY = "temperature_unit_key";
    public static final String NOTIFICATION_FUNCTION_KEY = "notification_function_key";
    public static final String NOTIFICATION_APP_LIST_KEY = "notification_app_list_key";
    public static final String NOTIFICATION_MAIL_FILTER_LIST_KEY = "notification_mail_filter_list_key";
    public static final String NOTIFICATION_IS_MAIL_FILTER_KEY = "notification_is_mail_filter_key";
    public static final String MAP_APP_LIST_KEY = "map_app_list_key";
    public static final String MAP_NAVI_TRANSIT_MODE_EVERY_TIME_KEY = "map_navi_transit_mode_every_time";
    public static final String WEAHTER_LOCATION_ID_KEY = "weather_location_id_key";
    public static final String WEATHER_LOCATION_NAME_KAY = "weather_location_name_key";
    public static final String PHONE_OWNER_NAME_KEY = "phone_owner_name_key";
    public static final String CONFIG_CHECK_TIME_KEY = "config_check_time_key";
    public static final String NEWS_DEVICE_ID_KEY = "news_device_id_key";
    public static final String SUMMARY_INFO_LAST_STARTUP_TIME_KEY = "summary_info_last_startup_time_key";
    public static final String SUMMARY_INFO_FUNCTION_KEY = "summary_info_function_key";
    public static final String SUMMARY_INFO_CONTENT_SETTING_KEY = "summary_info_content_setting_key";
    public static final String NEWS_CATEGORY_LIST_KEY = "news_category_list_key";
    public static final String APP_LAUNCH_LIST_KEY = "app_launch_list_key";

    /**
     * The default notification app list is computed before any setting is registered, so it is
     * ready when its Setting is created below.
     */
    public UserPreference(String name, Context context) {
        super(name, context);

        Map<String, String> defaultNotificationAppList =
                getDefaultNotificationAppList(context);

        registerSetting(new Setting<>(LOCALE_KEY, Locale.ROOT.toString()));
        registerSetting(new Setting<>(ARCHIVE_KEY, ""));
        registerSetting(new Setting<>(PREVIOUS_LOCALE_KEY, ""));
        registerSetting(new Setting<>(PREVIOUS_ARCHIVE_KEY, ""));
        registerSetting(new Setting<>(PREVIOUS_DISPLAY_VOICE_KEY, ""));
        registerSetting(new Setting<>(PHONE_OWNER_NAME_KEY, ""));
        registerSetting(new Setting<>(NEWS_DEVICE_ID_KEY, ""));
        // The Java type of each default (String, Integer, Boolean or Long) fixes the type
        // parameter of its Setting.
        registerSetting(
                new Setting<>(SPEECH_SPEED_KEY, 100));
        registerSetting(
                new Setting<>(SPEECH_RECOGNITION_STARTING_VOICE_KEY, true));
        registerSetting(
                new Setting<>(TEMPERATURE_UNIT_KEY, -1));
        registerSetting(
                new Setting<>(RINGTONE_KEY, ""));
        registerSetting(
                new Setting<>(PRIVACY_KEY, false));
        registerSetting(
                new Setting<>(NAVI_TRANSIT_MODE_KEY, ""));
        registerSetting(
                new Setting<>(SONG_TITLE_SPEAK_KEY, false));
        registerSetting(
                new Setting<>(COMM_READ_CONFIRM_KEY, false));
        registerSetting(
                new Setting<>(COMM_REPLY_CONFIRM_KEY, false));
        registerSetting(
                new Setting<>(COMM_SEND_CONFIRM_KEY, true));
        registerSetting(
                new Setting<>(COMM_GENERATE_AUTO_REPLY_KEY, false));
        registerSetting(
                new Setting<>(COMM_ENABLE_NOTIFY_SOUND_KEY, true));
        registerSetting(
                new Setting<>(COMM_SENT_READOUT_KEY, false));
        registerSetting(
                new Setting<>(COMM_CONFIRM_REPLY_SUPPRESS_SYSTEM_UTTERANCE_KEY, false));
        registerSetting(
                new Setting<>(COMM_CAN_REPLY_PERIOD_KEY, 5));
        registerSetting(
                new Setting<>(COMM_REPLY_SKIP_CONFIRM_PERIOD_KEY, 0));
        registerSetting(
                new Setting<>(NOTIFICATION_FUNCTION_KEY, true));
        // The default is the JSON text of a map from package name to label, or an empty string if
        // serialization yields null.
        registerSetting(new Setting<>(
                NOTIFICATION_APP_LIST_KEY, convertJsonStr(defaultNotificationAppList)));
        registerSetting(
                new Setting<>(NOTIFICATION_MAIL_FILTER_LIST_KEY, ""));
        registerSetting(
                new Setting<>(NOTIFICATION_IS_MAIL_FILTER_KEY, false));
        registerSetting(
                new Setting<>(MAP_APP_LIST_KEY, 0));
        registerSetting(new Setting<>(APP_LAUNCH_LIST_KEY, ""));
        // Read from a boolean resource, so this default follows the app's resource configuration
        // instead of being fixed here.
        registerSetting(new Setting<>(
                MAP_NAVI_TRANSIT_MODE_EVERY_TIME_KEY, context.getResources().getBoolean(R.bool.map_navi_transit_mode_every_time_key)));
        // Written as 0L so the Setting holds a Long; a plain 0 would make it an Integer setting.
        registerSetting(new Setting<>(SUMMARY_INFO_LAST_STARTUP_TIME_KEY,0L));
        registerSetting(
                new Setting<>(SUMMARY_INFO_FUNCTION_KEY, true));
        // 0x7FFFFFFF equals Integer.MAX_VALUE, so every bit except the sign bit is set.
        registerSetting(
                new Setting<>(SUMMARY_INFO_CONTENT_SETTING_KEY, 0x7FFFFFFF));
        registerSetting(new Setting<>(WEAHTER_LOCATION_ID_KEY, ""));
        registerSetting(new Setting<>(WEATHER_LOCATION_NAME_KAY, ""));
        registerSetting(new Setting<>(CONFIG_CHECK_TIME_KEY,0L));
        registerSetting(new Setting<>(NEWS_CATEGORY_LIST_KEY, ""));
    }

    /**
     * Uses the SIMPLEJSON_1 serializer cast to StreamSerializer and maps a null result to an empty
     * string, so the registered default is never null.
     */
    private String convertJsonStr(Object object) {
        String jsonStr = ((StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1))
                .serializeToString(object);
        return jsonStr != null ? jsonStr : "";
    }

    /**
     * Parses resource entries of the form "package,version" into a map. For example,
     * "com.example.app,120" becomes com.example.app → 120. With a split limit of 2, only the first
     * comma separates the two parts. An entry without a comma is skipped. A version part that is
     * not an integer makes Integer.parseInt throw NumberFormatException, which ends the whole
     * constructor.
     */
    private HashMap<String, Integer> getAppVersionCodeMap(Context context) {
        String[] packageNameAndVersionList = context.getResources().getStringArray(R.array.sagent_notification_notsms_recommend_app_and_target_version);
        HashMap<String, Integer> packageNameAndVersionMap = new HashMap<>();
        for (String pkgNamAndVersion : packageNameAndVersionList) {
            String[] splitPkgNamAndVersion = pkgNamAndVersion.split(",", 2);
            if (splitPkgNamAndVersion.length >= 2) {
                packageNameAndVersionMap.put(splitPkgNamAndVersion[0], Integer.parseInt(splitPkgNamAndVersion[1]));
            }
        }
        return packageNameAndVersionMap;
    }

    /**
     * Returns the recommended packages that are installed and new enough, mapped to their labels.
     * A package missing from the version map, or mapped to 0, has no minimum version.
     */
    private Map<String, String> getDefaultNotificationAppList(final Context context) {
        HashMap<String, Integer> packageNameAndVersionMap = getAppVersionCodeMap(context);

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> allApplicationList = packageManager.getInstalledApplications(PackageManager.GET_ACTIVITIES);
        // Indexes the installed apps by package name so each recommended package needs only a map
        // lookup; a package listed twice keeps the last ApplicationInfo.
        Map<String,ApplicationInfo> appMap = new HashMap<>();
        for (ApplicationInfo info : allApplicationList){
            appMap.put(info.packageName, info);
        }
        String[] recommendSourceApps = context.getResources().getStringArray(R.array.sagent_notification_recommend_app);
        Map<String, String> defaultNotificationAppList = new HashMap<>();
        // The result is a HashMap, so the order of the recommended array does not carry over, and
        // a package listed twice yields one entry.
        for(String recommendPackage : recommendSourceApps){
            ApplicationInfo appData = appMap.get(recommendPackage);
            // A recommended package that is not installed is left out of the defaults.
            if(appData == null){
                continue;
            }
            PackageInfo packageInfo = getPackageInfo(packageManager, appData.packageName);
            Integer targetVersionCode = packageNameAndVersionMap.get(appData.packageName);
            // A package is skipped only when all four conditions hold. With a target of 120, an
            // installed versionCode of 119 is skipped and 120 is kept. A package with no target, a
            // target of 0, or no PackageInfo is always kept.
            if (packageInfo != null &&
                            targetVersionCode != null &&
                            targetVersionCode != 0 &&
                            packageInfo.versionCode < targetVersionCode) {
                continue;
            }
            // The stored value is the label as PackageManager loads it at construction time.
            defaultNotificationAppList.put(appData.packageName, appData.loadLabel(packageManager).toString());
        }

        return defaultNotificationAppList;
    }

    /**
     * Looks up a package with no extra flags. An unknown package gives null, which the caller
     * treats as "no version check".
     */
    private PackageInfo getPackageInfo(final PackageManager pm, final String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo;
    }
}
