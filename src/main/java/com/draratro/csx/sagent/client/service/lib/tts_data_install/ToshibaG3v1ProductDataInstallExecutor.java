/*
 * Reads the base URI from the debug preference under "tts_data_uri_key", appends "ja", and passes
 * the result to the shared base installer.
 */
package com.draratro.csx.sagent.client.service.lib.tts_data_install;

import android.content.Context;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

/**
 * G3プロダクションデータインストーラ
 */
public final class ToshibaG3v1ProductDataInstallExecutor extends ToshibaG3v1BaseDataInstallExecutor {

    public ToshibaG3v1ProductDataInstallExecutor(Context activityContext, Context context) {
        // Get data URL from DebugPreference
        super(activityContext, context, getDataUri());
    }

    /**
     * No separator is inserted, so a stored value of "base/" becomes "base/ja". The stored value
     * must therefore end with its own separator. The method is static because it is evaluated
     * inside the super() call.
     */
    private static String getDataUri() {
        return new StringBuilder(PreferenceFactory.getInstance().getPreference(DebugPreference.class)
                .getStringValue("tts_data_uri_key")).append("ja").toString();
    }
}
