/*
 * Defines a Preference subclass whose constructor registers one long setting, keyed by
 * SERVICE_CHECK_TIME_KEY, with a default of 0L.
 */
package jp.co.draratro.agent.kizi.storage;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

public class SAgentPreference extends Preference {

    public static final String SERVICE_CHECK_TIME_KEY = "service_check_time_key";

    public SAgentPreference(final String preferenceName, final Context context) {
        super(preferenceName, context);
        registerSetting(new Setting<>(SERVICE_CHECK_TIME_KEY, 0L));
    }
}
