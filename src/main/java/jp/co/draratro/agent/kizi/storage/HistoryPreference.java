/*
 * Defines a Preference subclass whose constructor registers three string settings, each with an
 * empty default, under the key constants declared here.
 */
package jp.co.draratro.agent.kizi.storage;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

public class HistoryPreference extends Preference {

    public static final String HISTORY_IV = "history_iv";
    public static final String HISTORY_KEY = "history_key";
    public static final String HISTORY_SALT = "history_salt";

    public HistoryPreference(String preferenceName, Context context) {
        super(preferenceName, context);
        registerSetting(new Setting<>(HISTORY_KEY, ""));
        registerSetting(new Setting<>(HISTORY_IV, ""));
        registerSetting(new Setting<>(HISTORY_SALT, ""));
    }
}
