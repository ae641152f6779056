package com.velnenor.hostapp.xea20.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;

/**
 * This class handles setting and getting the line messages settings, and can check line installation.
 */
public class SendLineMessageSettings {
    /**
     * Caps the number of characters shown in the subtext, so long values are cut to their first 8
     * characters.
     */
    private static final int MAX_DEST_DISPLAY_LENGTH = 8;
    private static final int MAX_BODY_DISPLAY_LENGTH = 8;

    /**
     * Indicates if the stored message data is valid or not.
     */
    public static boolean isDataValid(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_send_line_message_valid);
        return prefs.getBoolean(prefKey, false);
    }

    /**
     * Check if line application is installed or not.
     */
    public static boolean isLineInstalled(Context context) {
        final String packageName = context.getString(R.string.line_app_package_name);
        PackageManager packageManager = context.getPackageManager();
        // The check uses the launch intent rather than the install state, so a package with no
        // launchable activity counts as not installed.
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Stores whether the message data is valid or not.
     */
    public static void setDataValid(Context context, boolean isValid) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_send_line_message_valid);
        prefs.edit().putBoolean(prefKey, isValid).apply();
    }

    /**
     * Stores the destination in the preferences.
     */
    public static void setDestination(Context context, String destination) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_send_line_message_dest);
        prefs.edit().putString(prefKey, destination).apply();

    }

    /**
     * Retrieves the destination from the preferences.
     */
    public static String getDestination(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_send_line_message_dest);
        // Never returns null here: the fallback is "", so callers can call isEmpty() directly.
        return prefs.getString(prefKey, "");
    }

    /**
     * Stores the body in the preferences.
     */
    public static void setBody(Context context, String body) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_send_line_message_body);
        prefs.edit().putString(prefKey, body).apply();

    }

    /**
     * Retrieves the body from the preferences.
     */
    public static String getBody(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_send_line_message_body);
        return prefs.getString(prefKey, "");
    }

    /**
     * Returns the subtext string for command item.
     */
    public static String getSubtextString(Context context, String defaultSubtext) {
        // Chooses the subtext by what is stored. With no destination, defaultSubtext is used. With
        // a destination but no body, the full destination is used, uncut. With both, the two are
        // truncated and joined.
        String subText;
        final String dest = getDestination(context);
        if (dest.isEmpty()) {
            subText = defaultSubtext;
        } else {
            final String body = getBody(context);
            if (body.isEmpty()) {
                subText = dest;
            } else {
                // Only this branch truncates. For example, destination "abcdefghij" and body "hi"
                // are formatted as "abcdefgh" and "hi".
                subText = context.getString(R.string.host_strings_send_line_message_separator,
                        dest.substring(0, Math.min(dest.length(), MAX_DEST_DISPLAY_LENGTH)),
                        body.substring(0, Math.min(body.length(), MAX_BODY_DISPLAY_LENGTH)));
            }
        }
        return subText;
    }
}
