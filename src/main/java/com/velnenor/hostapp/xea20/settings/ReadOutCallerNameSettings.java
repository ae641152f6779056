package com.velnenor.hostapp.xea20.settings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.PermissionUtil;

/**
 * This class handles setting and getting the ReadOutCallerNameSettings and getting the contacts permission status.
 */
public class ReadOutCallerNameSettings {
    private ReadOutCallerNameSettings() {
    }

    public static boolean isEnable(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_read_out_caller_name);

        // The first read seeds the preference from the contacts permission, so later reads no
        // longer follow permission changes.
        if (!prefs.contains(prefKey)) {
            // Set initial value based on contacts permission because this is the first time that we check
            boolean hasContactsPermission = PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS);
            // The value is persisted here so this seeding happens only once. After that, only
            // setEnable changes the result.
            setEnable(context, hasContactsPermission);
            return hasContactsPermission;
        }

        return prefs.getBoolean(prefKey, false);
    }


    public static void setEnable(Context context, boolean enable) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String prefKey = context.getString(R.string.pref_key_read_out_caller_name);
        prefs.edit().putBoolean(prefKey, enable).apply();
    }
}
