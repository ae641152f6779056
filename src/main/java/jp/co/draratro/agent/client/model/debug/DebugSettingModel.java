package jp.co.draratro.agent.client.model.debug;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.dialog.DialogType2;
import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.common.ConfirmType;
import com.draratro.csx.sagent.util.common.ReadType;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.model.BaseModel;

/**
 * This is a wrapper class for DebugPreference.
 *
 */
public class DebugSettingModel extends BaseModel {

    /**
     * Every getter and setter reads and writes through this preference, so the model keeps no
     * cached copy of any setting.
     */
    private DebugPreference mDebugPref;

    /**
     * Constructor.
     *
     * @param context Applications context.
     */
    public DebugSettingModel(Context context) {
        super(context);
        // The preference store is keyed by the package name, so each installed app gets its own
        // debug settings.
        PreferenceFactory prefFactory = PreferenceFactory.obtain(context, context.getPackageName());
        mDebugPref = (DebugPreference) prefFactory.getPreference(DebugPreference.class);
    }

    /**
     * Get config url.
     *
     * @return Config url.
     */
    public String getConfigUrl() {
        // Unlike the other string setters, setConfigUrl posts its event even when the URL is
        // unchanged.
        return mDebugPref.getStringValue("config_url_key");
    }

    /**
     * Get confirm type.
     *
     * @return Confirm type.
     */
    public ConfirmType getConfirmType() {
        return ConfirmType.fromInt(mDebugPref
            .getIntValue("confirm_type_key"));
    }

    /**
     * Get core server port.
     *
     * @return Core server port.
     */
    public String getCoreServerPort() {
        return mDebugPref.getStringValue("core_server_port_key");
    }

    /**
     * Get core server URL.
     *
     * @return Core server URL.
     */
    public String getCoreServerUrl() {
        return mDebugPref.getStringValue("core_server_url_key");
    }

    /**
     * Get device type.
     *
     * @return Device type.
     */
    public String getDeviceType() {
        return mDebugPref.getStringValue("device_type_key");
    }

    /**
     * Get dialog type for debug.
     *
     * @return Dialog type for debug.
     */
    public DialogType2 getDialogType() {
        // The stored int is mapped back through DialogType2.fromValue, so it must be a value
        // written by getValue in setDialogType.
        int dialogType = mDebugPref.getIntValue("dialog_type_debug_setting_key");
        return DialogType2.fromValue(dialogType);
    }

    /**
     * Get output log level.
     *
     * @return Output log level.
     */
    public int getOutputLogLevel() {
        int level =
                mDebugPref.getIntValue("output_log_level_key");
        return level;
    }

    /**
     * Get read type.
     *
     * @return Read type.
     */
    public ReadType getReadType() {
        // Stored as ReadType.getId and read with valueOf; the two must stay matched.
        return ReadType.valueOf(mDebugPref
            .getIntValue("read_type_key"));
    }

    /**
     * Get response pattern of no voice detected.
     *
     * @return Response pattern; the resource default when none is set (-1).
     */
    public int getResponseNoVoiceDetectedPattern() {
        int pattern = mDebugPref.getIntValue("response_novoice_detected_setting_key");
        // -1 means no pattern is set, so the app resource default is returned instead.
        if (pattern == -1) {
            Context context = getContext();
            int resourceId = AppResource.integer.sagent_response_novoice_pattern;
            pattern = context.getResources().getInteger(resourceId);
        }
        return pattern;
    }

    /**
     * Get response pattern of unsupported.
     *
     * @return Response pattern; the resource default when none is set (-1).
     */
    public int getResponseUnsupportedPattern() {
        // Same -1 fallback as the no-voice pattern, using the unsupported-pattern resource.
        int pattern = mDebugPref.getIntValue("response_unsupported_setting_key");
        if (pattern == -1) {
            Context context = getContext();
            int resourceId = AppResource.integer.sagent_response_unsupported_pattern;
            pattern = context.getResources().getInteger(resourceId);
        }
        return pattern;
    }

    /**
     * Get speech recognizer type.
     *
     * @return Speech recognizer type.
     */
    public int getSpeechRecognizerType() {
        return mDebugPref.getIntValue("select_speech_recognizer_type_key");
    }

    /**
     * Check if debug widget visibility is on.
     *
     * @return Whether debug widget visibility is on.
     */
    public boolean isVisibleDebugWidget() {
        return mDebugPref.getBooleanValue("display_debug_widget_key");
    }

    /**
     * Set config URL.
     *
     * @param configUrl Config URL.
     */
    public void setConfigUrl(String configUrl) {
        // Null is rejected up front so a null is never written to the preference.
        Preconditions.checkNotNull(configUrl);
        mDebugPref.setStringValue("config_url_key", configUrl);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CONFIG_URL));
    }

    /**
     * Set confirm type.
     *
     * @param confirmType Confirm type.
     */
    public void setConfirmType(ConfirmType confirmType) {
        Preconditions.checkNotNull(confirmType);
        // An unchanged value returns early, so no event is posted and listeners are not woken for
        // a no-op.
        if (getConfirmType().equals(confirmType)) {
            return;
        }
        mDebugPref.setIntValue("confirm_type_key", confirmType.getValue());
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CONFIRM_TYPE));
    }

    /**
     * Set core server port.
     *
     * @param port Core server port.
     */
    public void setCoreServerPort(String port) {
        Preconditions.checkNotNull(port);
        // Comparing via the stored value means a null stored port would throw here, not the
        // argument.
        if (getCoreServerPort().equals(port)) {
            return;
        }
        mDebugPref.setStringValue("core_server_port_key", port);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CORE_SERVER_PORT));
    }

    /**
     * Set core server URL.
     *
     * @param coreServerUrl Core server URL.
     */
    public void setCoreServerUrl(String coreServerUrl) {
        Preconditions.checkNotNull(coreServerUrl);
        if (getCoreServerUrl().equals(coreServerUrl)) {
            return;
        }
        mDebugPref.setStringValue("core_server_url_key", coreServerUrl);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_CORE_SERVER_URL));
    }

    /**
     * Set device type.
     *
     * @param deviceType Device type.
     */
    public void setDeviceType(String deviceType) {
        Preconditions.checkNotNull(deviceType);
        if (getDeviceType().equals(deviceType)) {
            return;
        }
        mDebugPref.setStringValue("device_type_key", deviceType);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_DEVICE_TYPE));
    }

    /**
     * Set dialog type for debug.
     *
     * @param dialogType Dialog type for debug.
     */
    public void setDialogType(DialogType2 dialogType) {
        Preconditions.checkNotNull(dialogType);
        if (getDialogType().equals(dialogType)) {
            return;
        }
        mDebugPref.setIntValue("dialog_type_debug_setting_key", dialogType.getValue());
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_DIALOG_TYPE));
    }

    /**
     * Set output log level.
     *
     * @param level Output log level.
     */
    public void setOutputLogLevel(int level) {
        // Primitive comparison; an equal level causes neither a write nor an event.
        if (getOutputLogLevel() == level) {
            return;
        }
        mDebugPref.setIntValue("output_log_level_key", level);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_OUTPUT_LOG_LEVEL));
    }

    /**
     * Set read type.
     *
     * @param readType Read type.
     */
    public void setReadType(ReadType readType) {
        Preconditions.checkNotNull(readType);
        if (getReadType().equals(readType)) {
            return;
        }
        mDebugPref.setIntValue("read_type_key", readType.getId());
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_READ_TYPE));
    }

    /**
     * Set response pattern when no voice detected.
     *
     * @param pattern Response pattern.
     */
    public void setResponseNoVoiceDetectedPattern(int pattern) {
        // Compares against the resolved value, so passing the resource default while -1 is stored
        // is treated as unchanged and -1 stays stored.
        if (pattern == getResponseNoVoiceDetectedPattern()) {
            return;
        }
        mDebugPref.setIntValue("response_novoice_detected_setting_key", pattern);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_RESPONSE_NOVOICE_DETECTED_SETTING));
    }

    /**
     * Set response pattern when unsupported.
     *
     * @param pattern Response pattern.
     */
    public void setResponseUnsupportedPattern(int pattern) {
        // Same resolved comparison as the no-voice pattern: equal to the resource default means
        // nothing is written.
        if (pattern == getResponseUnsupportedPattern()) {
            return;
        }
        mDebugPref.setIntValue("response_unsupported_setting_key", pattern);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_RESPONSE_UNSUPPORTED_SETTING));
    }

    /**
     * Set speech recognizer type.
     *
     * @param isEmbeddedSpeechRecognizer Speech recognizer type.
     */
    public void setSpeechRecognizerType(int isEmbeddedSpeechRecognizer) {
        // Despite the parameter name this is an int type code, stored unchanged.
        if (getSpeechRecognizerType() == isEmbeddedSpeechRecognizer) {
            return;
        }
        mDebugPref.setIntValue("select_speech_recognizer_type_key", isEmbeddedSpeechRecognizer);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_SPEECH_RECOGNIZER_TYPE));
    }

    /**
     * Set visibility of debug widget.
     *
     * @param visible If true, widget is visible.
     */
    public void setVisibleDebugWidget(boolean visible) {
        // The write happens before the event so listeners reading the model see the new value.
        if (visible == isVisibleDebugWidget()) {
            return;
        }
        mDebugPref.setBooleanValue("display_debug_widget_key", visible);
        postEvent(new DebugSettingEvent(DebugSettingEvent.DebugSettingEventType.UPDATE_VISIBLE_DEBUG_WIDGET));
    }
}
