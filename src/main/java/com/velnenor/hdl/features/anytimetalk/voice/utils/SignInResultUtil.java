package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.hdl.features.anytimetalk.voice.R;

/**
 * Save/Get/Reset the last sign in result through SharedPreferences.
 */
public class SignInResultUtil {
    /**
     * The preference key comes from a string resource, so every method here reads and writes the
     * same entry.
     */
    private static String getPrefKey(Context context) {
        return context.getString(R.string.anytime_talk_sign_in_result_pref_key);
    }

    /**
     * Get the last sign in result saved in SharedPreferences
     * @param context Context
     * @return Sign in result. Null if never try to sign in.
     */
    public static String getSignInLatestResult(Context context) {
        // Returns null both before any save and after a reset.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(getPrefKey(context), null);
    }

    /**
     * Reset the last sign in result saved in SharedPreferences
     * @param context Context
     */
    public static void resetSignInLatestResult(Context context) {
        // Writing null removes the entry, so a later read gives null.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(getPrefKey(context), null).apply();
    }

    /**
     * Save the last sign in result to SharedPreferences
     *
     * @param context Context
     * @param result Sign in result
     */
    public static void saveSignInLatestResult(Context context, SignInCallback.ResultType result) {
        // Stores the enum name; apply() writes asynchronously, but reads in the same process see
        // the value straight away.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(getPrefKey(context), result.toString()).apply();
    }
}
