package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;

/**
 * Utility methods for checking status of host app
 */
public class HostAppStateUtil {

    private HostAppStateUtil() {
        // Nothing to do.
    }

    /**
     * Gets host app's first launch time.
     *
     * @param context the application context
     * @return timestamp ( 0 if not launched )
     */
    public static long getHostAppFirstLaunchTime(Context context) {
        // Zero doubles as "never launched", which matches the check in isHostAppFirstLaunch.
        return getLong(context, R.string.landing_view_first_launch_time_preference_key, 0);
    }

    /**
     * Puts a long to the shared preferences.
     *
     * @param context the calling context
     * @param keyResourceId the key name for the preference reference
     * @param aLong a long value to be put
     */
    private static void putLong(Context context, int keyResourceId, long aLong) {
        // apply() makes the timestamp readable at once and writes it to disk in the background.
        getPreferencesEditor(context).putLong(context.getString(keyResourceId), aLong).apply();
    }

    /**
     * Gets a long referenced by the key. If no such key can be found,
     * or if the type does not match, the default value <code>defaultValue</code> is
     * returned.
     *
     * @param keyResourceId The name of the preference to query
     * @param defaultValue  The default value to be returned
     * @return The value from the preferences, or default value in case the preference doesn't exist
     * @see SharedPreferences#getLong(String, long)
     */
    private static long getLong(Context context, int keyResourceId, long defaultValue) {
        return getPreferences(context).getLong(context.getString(keyResourceId), defaultValue);
    }

    /**
     * Gets the shared preferences
     *
     * @param context the calling context
     * @return the shared preferences
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gets the shared preferences editor
     *
     * @param context the calling context
     * @return the editor for shared preferences
     */
    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Gets whether host app has not been launched yet.
     *
     * @param context the application context
     * @return true (host app has not been launched yet)
     */
    public static boolean isHostAppFirstLaunch(Context context) {
        long firstLaunchTime =
                getLong(context, R.string.landing_view_first_launch_time_preference_key, 0L);
        // A stored zero also counts as a first launch, so the app stays in that state until a
        // nonzero time is written.
        return firstLaunchTime == 0;
    }

    /**
     * Saves the current time as host app's first launch time.
     *
     * @param context the application context
     */
    public static void putHostAppFirstLaunchTime(Context context) {
        // Overwrites any earlier time; to keep the original first launch, call this only while
        // isHostAppFirstLaunch is true.
        putLong(context,
                R.string.landing_view_first_launch_time_preference_key, System.currentTimeMillis());
    }
}
