package com.velnenor.eg.xea20.client.util;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.agent.asset.config.AssetConfig;
import com.velnenor.agent.asset.config.AssetConfigManager;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import jp.co.draratro.agent.client.model.setting.UserPreference;

/**
 *  SPOT utility class.
 */
public class SpotUtil {
    private static final Class<SpotUtil> LOG_TAG = SpotUtil.class;

    /**
     * Root path of the configuration files.
     */
    public static final String CONFIGURATIONS_FILE_ROOT = "eg";

    /**
    * Root path of the resources file.
    */
    public static final String RESOURCES_FILE_ROOT = "eg";

    /**
     * Name of the data root directory.
     */
    public static final String DATA_ROOT_DIR_NAME = "eg";

    /**
     * Default ending-silence flag for speech synthesis.
     */
    public static final boolean DEFAULT_ENDING_SILENCE = false;

    private static final String LANGUAGE_JAPANESE_LOCALE = "ja_JP";
    /**
     * Loaded at class initialization; the TTS property constants below are read from this "SAGENT"
     * config once and then fixed.
     */
    private static final AssetConfig config = AssetConfigManager.getConfigLoader().getConfig("SAGENT");

    /** Constant representing the property for the SPOT factory.**/
    public static final String ARE_FOR_TTS_FACTORY = config.getValue("TTS_FACTORY_PROPERTY_PASS");
    /** Constant representing the property for the SPOT engine.**/
    public static final String ARE_FOR_TTS_ENGINE = config.getValue("TTS_ENGINE_PROPERTY_PASS");

    /**
     * Returns null for a null context; otherwise returns the stored "locale_key" value, which may
     * itself be null.
     */
    private static String getDialogueLanguage(Context context) {
        if (context == null) {
            return null;
        }

        UserPreference preference = getUserPreference(context);
        String locale = preference.getStringValue("locale_key");
        EgfwLog.i(LOG_TAG, "getDialogueLanguage locale=" + locale);
        return locale;
    }

    public static boolean isLanguageJapanese(Context context) {
        // Exact match against "ja_JP", so other Japanese locale spellings count as not Japanese,
        // and null gives false.
        return LANGUAGE_JAPANESE_LOCALE.equals(getDialogueLanguage(context));
    }

    /**
     * Unlike getDialogueLanguage, a null context is not checked here.
     */
    public static UserPreference getUserPreference(Context context) {
        PreferenceFactory preferenceFactory = PreferenceFactory.obtain(
                context, context.getPackageName());
        return (UserPreference) preferenceFactory.getPreference(UserPreference.class);
    }
}
