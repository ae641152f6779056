/*
 * Declares the key strings and numeric codes for developer and debug settings. Its constructor
 * registers each key with registerSetting, using a typed Setting and an initial value. The keys
 * cover server and config URLs, the speech recognizer choice, dialog, device, confirm and read
 * modes, sound player timing, feature toggles, the data install source, screen mode, logging and
 * response overrides. Callers refer to settings through the public key constants, and numeric
 * settings take the int codes declared next to their keys.
 */
package com.draratro.csx.sagent.client.debug_preference;

import android.content.Context;

import com.draratro.csx.sagent.client.dialog.DialogType2;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.preference.Preference;

public class DebugPreference extends Preference {
    /**
     * Screen mode codes for SCREEN_MODE_KEY. The constructor starts that setting at
     * SCREEN_MODE_NORMAL, which is 0.
     */
    public static final int SCREEN_MODE_NORMAL = 0;
    public static final int SCREEN_MODE_FULL = 1;

    public static final String CORE_SERVER_URL_KEY = "core_server_url_key";

    public static final String CONFIG_URL_KEY = "config_url_key";

    public static final String SELECT_CORE_SERVER_URL_POS_KEY = "select_core_server_url_pos_key";

    public static final String CORE_SERVER_PORT_KEY = "core_server_port_key";

    public static final String ACCUWEATHER_HOST_KEY = "accuweather_host_key";

    public static final String ACCUWEATHER_PROTOCOL_KEY = "accuweather_protocol_key";

    public static final String SELECT_SPEECH_RECOGNIZER_TYPE_KEY =
            "select_speech_recognizer_type_key";

    /**
     * Codes 0 to 5 for SELECT_SPEECH_RECOGNIZER_TYPE_KEY, stored as an Integer. The constructor
     * starts the setting at 0, so any new type needs a code not already used here.
     */
    public static final int SELECT_DEFAULT_RECOGNIZER_TYPE = 0;
    public static final int SELECT_GOOGLE_SPEECH_RECOGNIZER_TYPE = 1;
    public static final int SELECT_NUANCE_SPEECH_RECOGNIZER_TYPE = 2;
    public static final int SELECT_NUANCE_NMSP_SPEECH_RECOGNIZER_TYPE = 3;
    public static final int SELECT_NUANCE_REC_RECOG_SPEECH_RECOGNIZER_TYPE = 4;
    public static final int SELECT_SONY_SPEECH_RECOGNIZER_TYPE = 5;

    public static final String SPEECH_RECOGNIZER_USE_DEVELOPMENT_SERVER_KEY =
            "speech_recognizer_use_development_server_key";

    /** Bluetooth headset */
    public static final String BLUETOOTH_HEADSET_CONTROL_ENABLED_KEY =
            "bluetooth_headset_control_enabled_key";


    public static final String DIALOG_TYPE_DEBUG_SETTING_KEY =
            "dialog_type_debug_setting_key";

    public static final String DEVICE_TYPE_KEY =
            "device_type_key";

    public static final String CONFIRM_TYPE_KEY =
            "confirm_type_key";

    public static final String READ_TYPE_KEY =
            "read_type_key";

    public static final String SPEECH_RECOGNIZER_EX_SETTING_KEY =
            "speechRecognizerExSetting";

    public static final String SOUND_PLAYER_WAITING_DELAY_KEY =
            "soundPlayerWaitingDelay";

    public static final String SOUND_PLAYER_WAITING_INTERVAL_KEY =
            "soundPlayerWaitingInterval";

    public static final String DISPLAY_DEBUG_WIDGET_KEY =
            "display_debug_widget_key";

    public static final String TIMELINE_VISIBLE_KEY = "timeline_visible_key";

    public static final String CLIENT_TEST_TOOL_KEY = "client_test_tool_key";

    public static final String GET_BATTERY_LEVEL_ACCESSORY_KEY = "get_battery_level_accessory_key";

    public static final String IS_TIMER_AVAILABLE_KEY = "is_timer_available";

    public static final String IS_PHONE_AVAILABLE_KEY = "is_phone_available";

    public static final String COMMUNICATION_RECIPE_ENABLED_KEY = "communication_recipe_enabled_key";

    public static final String SCHEDULE_RECIPE_ENABLED_KEY = "schedule_recipe_enabled_key";

    public static final String SERVICE_STATUS_URL_KEY =
            "service_status_url_key";

    /**
     * The key string spells uri while the constant name says URL. The string is what
     * registerSetting receives, so editing it changes the key under which the value is kept,
     * whereas renaming the constant does not.
     */
    public static final String TTS_DATA_URL_KEY =
            "tts_data_uri_key";

    public final static String TTS_DATA_INSTALL_KEY = "tts_data_install";
    /**
     * Codes for TTS_DATA_INSTALL_KEY: 0 for product, 1 for development and 2 for test. The
     * constructor starts the setting at product.
     */
    public final static int TTS_DATA_INSTALL_PRODUCT = 0;
    public final static int TTS_DATA_INSTALL_DEVELOPMENT = 1;
    public final static int TTS_DATA_INSTALL_TEST = 2;

    /**
     * Initial values for the sound player delay and interval settings, which are registered below
     * as Integer settings.
     */
    public static final int DEFAULT_SOUND_PLAYER_WAITING_DELAY = 200;
    public static final int DEFAULT_SOUND_PLAYER_WAITING_INTERVAL = 2500;

    public static final String SCREEN_MODE_KEY =
            "screen_mode";

    public static final String AUTO_START_AFTER_CANCEL =
            "auto_start_after_cancel_key";

    public static final String TTS_LEX_TEST_SENTENCE =
            "tts_lex_test_sentence_key";

    public final static String IS_SMART_ALARM_SET_RESULT_KEY = "is_smart_alarm_set_result_key";

    public static final String COMPONENT_CONFIG_ID_KEY = "component_config_id";

    /** 未サポート系ディベロッパ設定値のキー. Integer型 {@value} */
    public static final String RESPONSE_UNSUPPORTED_SETTING_KEY =
            "response_unsupported_setting_key";

    /** セリフが認識できない場合の設定値のキー. Integer型 {@value} */
    public static final String RESPONSE_NOVOICE_DETECTED_SETTING_KEY =
            "response_novoice_detected_setting_key";

    /**
     * Log level codes for OUTPUT_LOG_LEVEL. Only 0 (none) and 2 (trace) are declared, and the
     * setting starts at none.
     */
    public static final String OUTPUT_LOG_LEVEL = "output_log_level_key";
    public static final int OUTPUT_LOG_LEVEL_NONE = 0;
    public static final int OUTPUT_LOG_LEVEL_TRACE = 2;;

    public DebugPreference(String name, Context context) {
        // The base constructor runs first, and each registerSetting call then adds its key to the
        // Preference that has just been built. The Setting type argument fixes whether a key holds
        // a String, an Integer or a Boolean.
        super(name, context);

        // The URL, host and protocol settings in this group start as empty strings.
        registerSetting(new Setting<String>(CORE_SERVER_URL_KEY, ""));
        registerSetting(new Setting<String>(CONFIG_URL_KEY, ""));
        registerSetting(new Setting<Integer>(SELECT_CORE_SERVER_URL_POS_KEY, 0));//default index
        // The port is a String setting with the initial value "8080", not an Integer, so it must
        // be parsed before it is used as a number.
        registerSetting(new Setting<String>(CORE_SERVER_PORT_KEY, "8080"));

        registerSetting(new Setting<String>(ACCUWEATHER_HOST_KEY, ""));
        registerSetting(new Setting<String>(ACCUWEATHER_PROTOCOL_KEY, ""));

        registerSetting(new Setting<Integer>(SELECT_SPEECH_RECOGNIZER_TYPE_KEY,
                SELECT_DEFAULT_RECOGNIZER_TYPE));
        registerSetting(new Setting<Boolean>(SPEECH_RECOGNIZER_USE_DEVELOPMENT_SERVER_KEY, false));
        registerSetting(new Setting<Boolean>(BLUETOOTH_HEADSET_CONTROL_ENABLED_KEY, false));
        // Device type is a String that starts at "AUTO". Dialog type, next to it, is stored as the
        // Integer returned by DialogType2.AUTO.getValue().
        registerSetting(new Setting<String>(DEVICE_TYPE_KEY, "AUTO"));
        registerSetting(new Setting<Integer>(DIALOG_TYPE_DEBUG_SETTING_KEY,
                DialogType2.AUTO.getValue()));
        registerSetting(new Setting<Integer>(CONFIRM_TYPE_KEY, ConfirmType.NORMAL.getValue()));
        // READ_TYPE, DIALOG_TYPE and CONFIRM_TYPE are stored by their integer codes.
        registerSetting(new Setting<Integer>(READ_TYPE_KEY, ReadType.READ_ON.getId()));
        registerSetting(new Setting<String>(SPEECH_RECOGNIZER_EX_SETTING_KEY, ""));
        registerSetting(new Setting<Integer>(SOUND_PLAYER_WAITING_DELAY_KEY,
                DEFAULT_SOUND_PLAYER_WAITING_DELAY));
        registerSetting(new Setting<Integer>(SOUND_PLAYER_WAITING_INTERVAL_KEY,
                DEFAULT_SOUND_PLAYER_WAITING_INTERVAL));

        registerSetting(new Setting<Integer>(OUTPUT_LOG_LEVEL, OUTPUT_LOG_LEVEL_NONE));

        // The debug widget, timeline and test tool flags start false, while the availability and
        // recipe flags below start true.
        registerSetting(new Setting<Boolean>(DISPLAY_DEBUG_WIDGET_KEY,
                false));

        registerSetting(new Setting<Boolean>(TIMELINE_VISIBLE_KEY,
                false));

        registerSetting(new Setting<Boolean>(CLIENT_TEST_TOOL_KEY,
                false));

        registerSetting(new Setting<Boolean>(IS_TIMER_AVAILABLE_KEY,
                true));

        registerSetting(new Setting<Boolean>(IS_PHONE_AVAILABLE_KEY,
                true));

        registerSetting(new Setting<Boolean>(SCHEDULE_RECIPE_ENABLED_KEY,
                true));

        registerSetting(new Setting<Boolean>(COMMUNICATION_RECIPE_ENABLED_KEY,
                true));

        registerSetting(new Setting<String>(SERVICE_STATUS_URL_KEY, ""));

        registerSetting(new Setting<String>(TTS_DATA_URL_KEY, ""));
        registerSetting(new Setting<Integer>(TTS_DATA_INSTALL_KEY, TTS_DATA_INSTALL_PRODUCT));

        registerSetting(new Setting<Integer>(SCREEN_MODE_KEY, SCREEN_MODE_NORMAL));

        // The battery level and smart alarm result flags start true, and auto start after cancel
        // starts false.
        registerSetting(new Setting<Boolean>(GET_BATTERY_LEVEL_ACCESSORY_KEY, true));
        registerSetting(new Setting<Boolean>(AUTO_START_AFTER_CANCEL, false));
        registerSetting(new Setting<String>(TTS_LEX_TEST_SENTENCE, ""));
        registerSetting(new Setting<Boolean>(IS_SMART_ALARM_SET_RESULT_KEY, true));
        registerSetting(new Setting<String>(COMPONENT_CONFIG_ID_KEY, ""));
        // Both response settings start at -1. The other numeric settings whose initial values are
        // defined in this class start at 0 or a positive number.
        registerSetting(new Setting<Integer>(RESPONSE_UNSUPPORTED_SETTING_KEY, -1));
        registerSetting(new Setting<Integer>(RESPONSE_NOVOICE_DETECTED_SETTING_KEY, -1));
    }
}
