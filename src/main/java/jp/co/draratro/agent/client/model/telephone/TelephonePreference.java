/*
 * Registers one stored setting, the last hang-up time, with a default of 0L, so reading it before
 * any hang-up is saved yields zero.
 */
package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * A class for storing data of {@link TelephoneModel}.
 */
public class TelephonePreference extends Preference {
    public static final String LAST_HANGUP_TIME_KEY = "last_hangup_time_key";

    public TelephonePreference(String storageName, Context context) {
        super(storageName, context);
        registerSetting(new Setting<>(LAST_HANGUP_TIME_KEY, 0L));
    }
}
