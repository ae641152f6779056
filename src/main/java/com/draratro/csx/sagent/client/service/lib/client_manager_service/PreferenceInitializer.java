/*
 * Brings stored preferences in line with the current configuration at startup. It copies the TTS
 * data URI from the properties into the debug preferences, and creates a persistent user ID the
 * first time.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.SAgentProperties;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PreferenceInitializer {

    private static final Logger sLogger = LoggerFactory.getLogger(PreferenceInitializer.class);

    public static void initialize(Context context,
            ClientManagerServicePreference pref,
            DebugPreference debugPref,
            SAgentProperties properties) {
        String ttsDataUriStr = properties.get("INFO_SERVER_TTS_DATA_URI");
        String ttsDataUriStrInPref = debugPref.getStringValue("tts_data_uri_key");

        // 一致しない場合にのみ保存
        if (!ttsDataUriStr.equals(ttsDataUriStrInPref)) {
            // The value is written only when it differs from the stored one, so an unchanged URI
            // causes no write.
            debugPref.setStringValue("tts_data_uri_key",
                    ttsDataUriStr);
        }

        // UserIDがない場なGenerateを行う。
        {
            sLogger.debug("ClientManagerServicePreference pref.getStringValue(ClientManagerServicePreference.USER_ID_KEY): {}", pref.getStringValue(ClientManagerServicePreference.USER_ID_KEY));
            // The ID is generated only while the stored value is empty, so once set it survives
            // later runs. Its form is a random UUID, then "_", then the current time in
            // milliseconds.
            if (pref.getStringValue(ClientManagerServicePreference.USER_ID_KEY).length() == 0) {
                pref.setStringValue(ClientManagerServicePreference.USER_ID_KEY, //
                        UUID.randomUUID().toString()
                        .concat("_")
                        .concat(String.valueOf(System.currentTimeMillis())));
            }
        }

    }
}
