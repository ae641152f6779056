/*
 * Reads the user's locale setting and checks whether a given TTS package is new enough. getLocale
 * fetches a UserPreference through a PreferenceFactory obtained for this app's own package name,
 * and isLanguageJapanese compares that stored value with a fixed locale string.
 * isChineseSupportedTtsInstalled compares the installed package's version code with a threshold
 * read from an integer resource.
 */
package com.velnenor.hostapp.xea20.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.hostapp.xea20.R;

import jp.co.draratro.agent.client.model.setting.UserPreference;

public final class SpotUtil {

    /**
     * This is compared with equals, so the stored locale must match exactly; "ja" alone or "ja-JP"
     * counts as not Japanese.
     */
    private static final String LANGUAGE_JAPANESE_LOCALE = "ja_JP";

    private SpotUtil() {
    }

    public static String getLocale(Context context) {
        UserPreference userPreference = getUserPreference(context);
        return userPreference.getStringValue("locale_key");
    }

    /**
     * A factory is obtained on every call, keyed by this app's package name.
     */
    private static UserPreference getUserPreference(Context context) {
        String packageName = context.getPackageName();
        PreferenceFactory preferenceFactory = PreferenceFactory.obtain(context, packageName);
        return preferenceFactory.getPreference(UserPreference.class);
    }

    /**
     * Checks whether the given TTS package is installed in a version that supports Chinese.
     */
    public static boolean isChineseSupportedTtsInstalled(Activity activity, String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        int versionCode;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is reported as unsupported rather than as an error.
            return false;
        }

        // The check is inclusive: with a threshold of 100, version code 100 passes and 99 fails.
        return versionCode >= activity.getResources().getInteger(R.integer.google_tts_chinese_supported_version);
    }

    public static boolean isLanguageJapanese(Context context) {
        // Calling equals on the constant makes a null locale give false instead of throwing.
        return LANGUAGE_JAPANESE_LOCALE.equals(getLocale(context));
    }
}
