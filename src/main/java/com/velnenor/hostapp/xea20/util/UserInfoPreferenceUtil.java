/*
 * Stores and reads the user's profile settings across two stores. Birthday parts and two
 * notification flags live in a private SharedPreferences file named by PREF_NAME, with the
 * birthday keys taken from string resources. The user name, temperature unit and summary-info flag
 * go through a UserPreference obtained from a PreferenceFactory for the app's package. getBirthday
 * formats the three stored parts only when all of them are set. resetUserInfo empties the name and
 * writes INVALID_VALUE into each birthday part.
 */
package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.hostapp.xea20.R;

import jp.co.draratro.agent.client.model.setting.UserPreference;

public final class UserInfoPreferenceUtil {

    public static final String EMPTY_USER_NAME = "";
    /**
     * Marks an unset birthday part. resetUserInfo writes it, and getBirthday also uses it as the
     * read default.
     */
    public static final int INVALID_VALUE = -1;

    private static final String PREF_NAME = "com.velnenor.hostapp.xea20.UserPreference";

    private UserInfoPreferenceUtil() {
        // do nothing.
    }

    public static String getBirthday(Context context, String defValue) {
        // Using INVALID_VALUE as the default makes a missing key look the same as a reset one.
        int birthdayYearInt = getBirthdayYear(context, INVALID_VALUE);
        int birthdayMonthInt = getBirthdayMonth(context, INVALID_VALUE);
        int birthdayDayOfMonthInt = getBirthdayDayOfMonth(context, INVALID_VALUE);

        // One unset part returns defValue: year 1990, month 4, day -1 gives defValue. With day 12
        // instead, month 4 formats as May because months are zero-based.
        if (birthdayYearInt != INVALID_VALUE &&
                birthdayMonthInt != INVALID_VALUE &&
                birthdayDayOfMonthInt != INVALID_VALUE) {
            return TimeUtil.formatByLongDateFormat(context, birthdayYearInt, birthdayMonthInt, birthdayDayOfMonthInt);
        }

        return defValue;
    }

    public static int getBirthdayDayOfMonth(Context context, int defaultValue) {
        // The stored key is the text of a string resource, and putBirthdayDayOfMonth uses the same
        // resource, so both must refer to it.
        return getPreferences(context).getInt(context.getString(
                R.string.pref_key_daily_assist_user_birthday_day), defaultValue);
    }

    public static int getBirthdayMonth(Context context, int defaultValue) {
        return getPreferences(context).getInt(context.getString(
                R.string.pref_key_daily_assist_user_birthday_month), defaultValue);
    }

    public static int getBirthdayYear(Context context, int defaultValue) {
        return getPreferences(context).getInt(context.getString(
                R.string.pref_key_daily_assist_user_birthday_year), defaultValue);
    }

    /**
     * Birthday parts and the mail and SNS flags share this one file, which is separate from the
     * UserPreference store.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static int getSummaryInfoFunction(Context context) {
        UserPreference userPreference = getUserPreference(context);
        // The key holds a boolean (UserPreference registers it so), read here as 1 or 0.
        return userPreference.getBooleanValue("summary_info_function_key") ? 1 : 0;
    }

    public static int getTemperatureType(Context context) {
        UserPreference userPreference = getUserPreference(context);
        return userPreference.getIntValue("temperature_unit_key");
    }

    public static String getUserName(Context context) {
        UserPreference userPreference = getUserPreference(context);
        return userPreference.getStringValue("phone_owner_name_key");
    }

    /**
     * A PreferenceFactory is obtained on each call, keyed by this app's package name.
     */
    private static UserPreference getUserPreference(Context context) {
        String packageName = context.getPackageName();
        PreferenceFactory preferenceFactory = PreferenceFactory.obtain(context, packageName);
        return preferenceFactory.getPreference(UserPreference.class);
    }

    public static boolean isMailFilterEnabled(Context context) {
        // Returns false when the key has never been written.
        return getPreferences(context).getBoolean("notification_is_mail_filter_key", false);
    }

    public static boolean isSnsReplyEnabled(Context context) {
        return getPreferences(context).getBoolean("comm_reply_confirm_key", false);
    }

    public static void putBirthdayDayOfMonth(Context context, int day) {
        // apply updates the in-memory value at once and writes to disk in the background,
        // reporting no success or failure.
        getPreferencesEditor(context).putInt(
                context.getString(R.string.pref_key_daily_assist_user_birthday_day), day).apply();
    }

    public static void putBirthdayMonth(Context context, int month) {
        getPreferencesEditor(context).putInt(
                context.getString(R.string.pref_key_daily_assist_user_birthday_month), month).apply();
    }

    public static void putBirthdayYear(Context context, int year) {
        getPreferencesEditor(context).putInt(
                context.getString(R.string.pref_key_daily_assist_user_birthday_year), year).apply();
    }

    /**
     * The birthday is reset by writing -1 rather than by removing the keys, so getBirthday falls
     * back to its default. The name is reset in the UserPreference store.
     */
    public static void resetUserInfo(Context context) {
        setUserName(context, EMPTY_USER_NAME);
        putBirthdayYear(context, INVALID_VALUE);
        putBirthdayMonth(context, INVALID_VALUE);
        putBirthdayDayOfMonth(context, INVALID_VALUE);
    }

    public static void setSummaryInfoFunction(Context context, boolean isEnabled) {
        UserPreference userPreference = getUserPreference(context);
        // getSummaryInfoFunction later reads this value back as 1 for true and 0 for false.
        userPreference.setBooleanValue("summary_info_function_key", isEnabled);
    }

    public static void setTemperatureType(Context context, int temperatureType) {
        UserPreference userPreference = getUserPreference(context);
        userPreference.setIntValue("temperature_unit_key", temperatureType);
    }

    public static void setUserName(Context context, String name) {
        UserPreference userPreference = getUserPreference(context);
        userPreference.setStringValue("phone_owner_name_key", name);
    }

}
