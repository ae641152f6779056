/*
 * Gathers the settings, identity data and listeners that a dialog conductor reads through
 * DialogConductorParam. The constructor resolves the voice, config, user setting, OOBE, debug and
 * dialog models from the ModelProvider once. It also loads the agent properties, wraps the dialog
 * model as the interaction listener and sets up the two preference stores. getClientAppInfo and
 * getClientServiceInfo rebuild their results on every call from the current model state, package
 * info and runtime permissions. createDialogSetting feeds a freshly built setting map into each
 * ClientAppInfo.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.draratro.csx.sagent.client.dialog.DialogType2;
import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerServicePreference;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ClientManagerUtils;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.PreferenceInitializer;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.common.util.AppVersionHelper;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.answervoice.AnswerVoiceSettings;
import com.draratro.csx.sagent.recipe.batterycheck.common.config.AccessoryLowLimitConfig;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockSmartAlarmCheck;
import com.draratro.csx.sagent.recipe.common.api.DialogSettings;
import com.draratro.csx.sagent.recipe.common.api.RecipeTyped;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.CommonDialogSettings;
import com.draratro.csx.sagent.recipe.common.api.impl.StringSettingKey;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationOptions;
import com.draratro.csx.sagent.recipe.communication.api.a2.ReadReplyParams;
import com.draratro.csx.sagent.recipe.greeting.config.OobeGreetingParams;
import com.draratro.csx.sagent.recipe.map.api.a2.MapTransitConfig;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherParamKeys;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.DialogType;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.InteractionListenerMainSync;
import jp.co.draratro.agent.client.model.dialog.reverse_invoking.ReverseInvokerHelperImpl;
import jp.co.draratro.agent.client.model.oobe.OobeModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.model.voice.VoicePropertyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of DialogConductorParam.
 */
public final class DialogConductorParamImpl implements DialogConductorParam {

    /**
     * Sent as the master config version when no voice archive is selected, so the value is the
     * string "-1".
     */
    private static final int INVALID_VERSION = -1;

    /**
     * Sent as the archive base name when the voice model reports a null or empty archive.
     */
    private static final String NOT_SELECTED = "not_selected";

    @NonNull
    private final Logger mLogger = LoggerFactory.getLogger(DialogConductorParamImpl.class);

    /** Start Of The SettingKey **/
    private static final RecipeTyped CLOVA_ALLOWED =
            new StringSettingKey("pref_key_line_clova_log_share_allowed");
    /**
     * Keys for common dialog settings that createDialogSetting fills from user settings and the
     * voice and config models.
     */
    private static final RecipeTyped ARCHIVE_BASE_NAME =
            new StringSettingKey("archive_base_name");
    private static final RecipeTyped MASTER_CONFIG_VERSION =
            new StringSettingKey("master_config_version");
    /** End Of The SettingKey **/

    @NonNull
    private Context mContext;

    /**
     * Component configuration id of service client module.
     */
    @NonNull
    private ComponentConfigId mComponentConfigId;

    /**
     * ModelProvider.
     */
    @NonNull
    private ModelProvider mModelProvider;

    /**
     * BtManager.
     */
    @Nullable
    private HeadsetAudioController mBtManager;

    /**
     * For DialogConductor.SAgentConfig.
     */
    @NonNull
    private SAgentProperties mSAgentConfig;

    /**
     * PackageName of self.
     */
    @NonNull
    private String mPackageName;

    /**
     * These models are cast from ModelProvider results in the constructor and kept for the life of
     * this object. A provider that returns another type for one of these ModelTypes fails there
     * with a ClassCastException.
     */
    private VoiceModel mVoiceModel;
    private ConfigModel mConfigModel;
    private UserSettingModel mUserSettingModel;
    private OobeModel mOobeModel;
    private DebugSettingModel mDebugSettingModel;

    /**
     * Built once in the constructor from the same properties, provider and headset controller that
     * this object exposes.
     */
    @NonNull
    private ReverseInvokerHelper mReverseInvokerHelper;
    /**
     * Wraps the dialog model that also serves as the speech recognition listener, so both
     * listeners reach the same DialogModel.
     */
    @NonNull
    private InteractionListener mInteractionListener;
    @NonNull
    private SpeechRecognitionListener mSpeechRecognitionListener;

    /**
     * Both stores come from one PreferenceFactory for this package and are passed to
     * PreferenceInitializer before use.
     */
    @NonNull
    private ClientManagerServicePreference mClientManagerServicePreference;
    @NonNull
    private DebugPreference mDebugPreference;

    /**
     * Fixed at construction, so installing or removing the checked package later does not change
     * which permission keys createDialogSetting sends.
     */
    private boolean mMusicPermission;

    /**
     * Constructor.
     */
    public DialogConductorParamImpl(@NonNull Context context, @NonNull ComponentConfigId componentConfigId,
                                    @NonNull ModelProvider modelProvider, @Nullable HeadsetAudioController btManager) {
        // context, componentConfigId and modelProvider fail fast with NullPointerException;
        // btManager may be null and getBtManager returns it as given.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(componentConfigId);
        Preconditions.checkNotNull(modelProvider);

        mContext = context;
        mComponentConfigId = componentConfigId;
        mModelProvider = modelProvider;
        mBtManager = btManager;
        // The properties must be loaded before the reverse invoker helper and
        // PreferenceInitializer are set up, because both take them as input.
        mSAgentConfig = SAgentConfigLoader.loadProperties2(mContext);
        mPackageName = mContext.getPackageName();

        mVoiceModel = (VoiceModel) modelProvider.getModel(ModelType.VOICE);
        mConfigModel = (ConfigModel) modelProvider.getModel(ModelType.CONFIG);
        mUserSettingModel = (UserSettingModel) modelProvider.getModel(ModelType.USER_SETTING);
        mOobeModel = (OobeModel) modelProvider.getModel(ModelType.OOBE);
        mDebugSettingModel = (DebugSettingModel) modelProvider.getModel(ModelType.DEBUG_SETTING);

        // Gets the same headset controller, possibly null, that getBtManager returns.
        mReverseInvokerHelper = new ReverseInvokerHelperImpl(context, mSAgentConfig, modelProvider, mBtManager);
        DialogModel dialogModel = (DialogModel) modelProvider.getModel(ModelType.DIALOG);
        // One DialogModel instance is both wrapped here and stored directly below as the speech
        // recognition listener.
        mInteractionListener = new InteractionListenerMainSync(dialogModel);
        mSpeechRecognitionListener = dialogModel;

        PreferenceFactory preferenceFactory = PreferenceFactory.obtain(mContext, mPackageName);
        mClientManagerServicePreference = preferenceFactory.getPreference(ClientManagerServicePreference.class);
        mDebugPreference = preferenceFactory.getPreference(DebugPreference.class);
        // Runs after both preferences are obtained, so later reads of the user id and server URLs
        // see initialized stores.
        PreferenceInitializer.initialize(mContext, mClientManagerServicePreference, mDebugPreference, mSAgentConfig);
        // getVersionCode returns 0 when the package is not installed, so the flag is true only
        // when the package is found with a nonzero version code.
        mMusicPermission = getVersionCode(context, "com.sonyericsson.music") != 0;
        mLogger.trace("DialogConductorParamImpl() : mMusicPermission={}", mMusicPermission);
    }

    /**
     * Builds a new setting map on each call, so permission grants and user settings are read as
     * they are at that moment, not cached.
     */
    @NonNull
    private Map<String, String> createDialogSetting() {
        String privacy;
        // The single privacy switch drives both the communication and the schedule recipe privacy
        // entries below.
        if (mUserSettingModel.isPrivacy()) {
            privacy = "RECIPE_PRIVACY_DENY_ALL";
        } else {
            privacy = "RECIPE_PRIVACY_ALLOW_ALL";
        }

        String navitransitMode = mUserSettingModel.getNaviTransitMode();
        final String temperatureType;
        // A null temperature type is sent as an empty string rather than omitted or passed as
        // null.
        if (mUserSettingModel.getWeatherTemperatureType() != null) {
            temperatureType = mUserSettingModel.getWeatherTemperatureType().name();
        } else {
            temperatureType = "";
        }

        // OOBE Param
        boolean oobeParam = mOobeModel.pollOobe();

        // Accessory Battery Param
        boolean batteryEnabled = mContext.getResources().getBoolean(R.bool.accessory_battery_enabled);

        // Map transit param
        boolean navitransitEveryTimeOff = mUserSettingModel.getNaviTransitModeEveryTime();

        // Contents Link Privacy
        String clovaAllowed = mUserSettingModel.getClovaAllowed();

        // Weather data
        String accuWeatherAllow;
        // Maps the boolean user choice onto the FUNCTION_ENABLE or FUNCTION_DISABLE strings that
        // the permission entries also use.
        if (mUserSettingModel.getAccuWeatherAllowed()) {
            accuWeatherAllow = "FUNCTION_ENABLE";
        } else {
            accuWeatherAllow = "FUNCTION_DISABLE";
        }
        mLogger.debug("createDialogSetting() : ACCU_WEATHER_PERMISSION = {}", accuWeatherAllow);

        // Each setter puts one key with a string value into the builder; booleans are turned into
        // paired ON/OFF or ENABLE/DISABLE strings, and numbers are turned into text with
        // String.valueOf or Integer.toString.
        DialogSettings dialogSettings = new DialogSettings()
                .setRecipePrivacy(RecipeComponentConfigItemId.COMMUNICATION, privacy)
                .setRecipePrivacy(RecipeComponentConfigItemId.SCHEDULE, privacy)
                .setRecipeDialogSetting(OobeGreetingParams.oobeParamKey, oobeParam ? "OOBE_GREETING_ON" : "OOBE_GREETING_OFF")
                .setRecipeDialogSetting(MapTransitConfig.carModeConfig, navitransitMode)
                .setRecipeDialogSetting(ReadReplyParams.readReplySendParam, getCommunicationReadReplySendParamString())
                .setRecipeDialogSetting(ClockSmartAlarmCheck.smartAlarm24HoursCheck, "SMART_ALARM_24HOURS_CHECK")
                .setRecipeDialogSetting(MapTransitConfig.zeroModeConfig, String.valueOf(mUserSettingModel.getMapApp()))
                .setRecipeDialogSetting(MapTransitConfig.everyTimeOffConfig, navitransitEveryTimeOff ? "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_ON" : "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF")
                .setRecipeDialogSetting(WeatherParamKeys.temperatureTypeParamKey, temperatureType)
                .setRecipeDialogSetting(WeatherParamKeys.locationIdParamKey, mUserSettingModel.getWeatherLocationId())
                .setRecipeDialogSetting(WeatherParamKeys.locationNameParamKey, mUserSettingModel.getWeatherLocationName())
                .setCommonDialogSetting(CommonDialogSettings.MESSAGE_KEY_ENABLED, "SETTING_ENABLE")
                .setCommonDialogSetting(CommonDialogSettings.ACCESSORY_BATTERY_ENABELED, batteryEnabled ? "SETTING_ENABLE" : "SETTING_DISABLE")
                .setCommonDialogSetting(CommonDialogSettings.RESPONSE_COMPLEXITY_ENABLED, "SETTING_ENABLE")
                .setRecipeDialogSetting(AnswerVoiceSettings.defaultVoiceSetting, Integer.toString(mDebugSettingModel.getResponseUnsupportedPattern()))
                .setCommonDialogSetting(CommonDialogSettings.PHONE_OWNER_NAME, mUserSettingModel.getPhoneOwnerName())
                .setCommonDialogSetting(CLOVA_ALLOWED, clovaAllowed)
                .setCommonDialogSetting(ARCHIVE_BASE_NAME, getCurrentArchiveBaseName(mVoiceModel))
                .setCommonDialogSetting(MASTER_CONFIG_VERSION, getInstalledConfigVersion(mVoiceModel, mConfigModel))
                .setRecipeDialogSetting(AccessoryLowLimitConfig.accessoryLowLimitItem, "10")
                .setRecipeDialogSetting(WeatherParamKeys.permissionAccuweatherParamKey, accuWeatherAllow);

        // Permission settings
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.CALL_PHONE, CommonDialogSettings.COMMON_PERMISSION_CALL_PHONE);
        // Each call checks one runtime permission now and writes FUNCTION_ENABLE or
        // FUNCTION_DISABLE under its common key.
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.READ_PHONE_STATE, CommonDialogSettings.COMMON_PERMISSION_READ_PHONE_STATE);
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.READ_CALL_LOG, CommonDialogSettings.COMMON_PERMISSION_READ_CALL_LOG);
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.READ_CONTACTS, CommonDialogSettings.COMMON_PERMISSION_READ_CONTACTS);
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.SEND_SMS, CommonDialogSettings.COMMON_PERMISSION_SEND_SMS);
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.READ_SMS, CommonDialogSettings.COMMON_PERMISSION_READ_SMS);
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.READ_CALENDAR, CommonDialogSettings.COMMON_PERMISSION_READ_CALENDAR);
        setCommonDialogSettingForPermission(dialogSettings, Manifest.permission.READ_EXTERNAL_STORAGE, CommonDialogSettings.COMMON_PERMISSION_READ_EXTERNAL_STORAGE);
        // When the package was absent at construction, the music service key is left out of the
        // map altogether rather than set to FUNCTION_DISABLE.
        if (mMusicPermission) {
            setCommonDialogSettingForPermission(dialogSettings, "com.sonyericsson.permission.MUSICSERVICE", CommonDialogSettings.COMMON_PERMISSION_MUSIC_SERVICE);
        }

        // The map returned by the builder is what getClientAppInfo passes into ClientAppInfo.
        Map<String, String> result = dialogSettings.getDialogSettings();
        return result;
    }

    /**
     * Copies the user's communication confirm, readout, auto reply, sound and period settings into
     * CommunicationOptions and returns their encoded flag string for the read/reply/send dialog
     * setting.
     */
    private String getCommunicationReadReplySendParamString() {
        final CommunicationOptions options = new CommunicationOptions();
        options.setNoConfirmRead(mUserSettingModel.isCommConfirmRead());
        options.setNoConfirmReply(mUserSettingModel.isCommConfirmReply());
        options.setNoConfirmSend(mUserSettingModel.isCommConfirmSend());
        options.setReadoutSent(mUserSettingModel.isCommReadoutSent());
        options.setAutoReply(mUserSettingModel.isGenerateAutoReply());

        options.setNotifySound(mUserSettingModel.isEnableNotifySound());
        options.setCommConfirmReplySuppressSystemUtterance(mUserSettingModel.isCommConfirmReplySuppressSystemUtterance());
        options.setCanReplyPeriod(mUserSettingModel.getCanReplyPeriod());
        options.setReplySkipConfirmPeriod(mUserSettingModel.getReplySkipConfirmPeriod());

        return options.encodeFlags();
    }

    /**
     * Example: "abc-xyz-1" splits into ["abc","xyz","1"] and yields fromName("xyz"). A name
     * without '-' is used whole. "abc-" splits to ["abc"], because String.split drops trailing
     * empty parts, so the whole "abc-" is used.
     */
    @NonNull
    private ComponentConfigId getComponentConfigIdFromFileName(@NonNull final String compoConfFileName) {
        // A null file name throws NullPointerException here before splitting.
        final String[] split = Preconditions.checkNotNull(compoConfFileName).split("-");
        if (split.length > 1) {
            // The second '-'-separated part is the id
            return ComponentConfigId.fromName(split[1]);
        } else {
            return ComponentConfigId.fromName(compoConfFileName);
        }
    }

    /**
     * Null and empty archive names are both replaced by "not_selected", so the ARCHIVE_BASE_NAME
     * setting is never empty.
     */
    @VisibleForTesting
    @NonNull
    static String getCurrentArchiveBaseName(VoiceModel voiceModel) {

        String archiveBaseName = voiceModel.getCurrentArchiveBaseName();

        if (Strings.isNullOrEmpty(archiveBaseName)) {
            archiveBaseName = NOT_SELECTED;
        }

        return archiveBaseName;
    }

    /**
     * Reads the archive name directly instead of going through getCurrentArchiveBaseName, so the
     * "not_selected" placeholder is never looked up in the config model. Example: no archive gives
     * "-1", and an archive whose installed version is 3 gives "3".
     */
    @VisibleForTesting
    @NonNull
    static String getInstalledConfigVersion(VoiceModel voiceModel, ConfigModel configModel) {

        final String currentArchiveBaseName = voiceModel.getCurrentArchiveBaseName();

        final long configVersion;

        if (Strings.isNullOrEmpty(currentArchiveBaseName)) {
            configVersion = INVALID_VERSION;
        } else {
            configVersion = configModel.getInstalledConfigVersion(currentArchiveBaseName);
        }

        return String.valueOf(configVersion);
    }

    /**
     * Reads the stored user id and passes it, together with the current developer mode flag, to
     * ClientManagerUtils.addDevPrefix; the result becomes the user id in ClientServiceInfo.
     */
    private String getUserId() {
        boolean isDevMode = ClientManagerUtils.isDeveloperMode();
        String UserId = mClientManagerServicePreference.getStringValue("user_id_string_key");
        UserId = ClientManagerUtils.addDevPrefix(isDevMode, UserId);

        return UserId;
    }

    /**
     * A blank package name throws IllegalArgumentException. A package that is not installed
     * returns 0 instead of throwing, so callers cannot tell it apart from a package whose version
     * code is 0.
     */
    private int getVersionCode(@NonNull Context context, @NonNull String packageName) {
        Preconditions.checkNotNull(context);
        Preconditions.checkArgument(StringUtils.isNotBlank(packageName));

        PackageManager manager = context.getPackageManager();
        try {
            return manager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return 0;
        }
    }

    /**
     * Uses the support-library permission check, which compares against PERMISSION_GRANTED; any
     * other result, including a permission unknown to the system, is written as FUNCTION_DISABLE.
     */
    private void setCommonDialogSettingForPermission(@NonNull final DialogSettings dialogSettings,
                                                     @NonNull final String permissionNane,
                                                     @NonNull final RecipeTyped key) {
        if (ContextCompat.checkSelfPermission(mContext, permissionNane) == PackageManager.PERMISSION_GRANTED) {
            dialogSettings.setCommonDialogSetting(key, "FUNCTION_ENABLE");
            mLogger.debug("setCommonDialogSettingForPermission() {}: GRANTED", permissionNane);
        } else {
            dialogSettings.setCommonDialogSetting(key, "FUNCTION_DISABLE");
            mLogger.debug("setCommonDialogSettingForPermission() {}: DENIED", permissionNane);
        }
    }

    @Override
    @Nullable
    public HeadsetAudioController getBtManager() {
        return mBtManager;
    }

    /**
     * Builds a new ClientAppInfo on each call, so it also runs createDialogSetting again, which
     * polls the OOBE model and rechecks every permission.
     */
    @Override
    @NonNull
    public ClientAppInfo getClientAppInfo() {
        Locale myLocale = mVoiceModel.getCurrentLocale();
        String currentArchiveBaseName = mVoiceModel.getCurrentArchiveBaseName();
        // Looks up the component config file name stored for the current voice archive; this
        // decides which ComponentConfigId is reported.
        String compoConfFileName = VoicePropertyManager.getComponentConfigId(mContext, currentArchiveBaseName);
        ComponentConfigId componentConfigId;
        // A null or empty file name falls back to the id given to the constructor; any other value
        // is parsed by getComponentConfigIdFromFileName.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(compoConfFileName)) {
            componentConfigId = getComponentConfigIdFromFileName(compoConfFileName);
            // 有効な ComponentConfigId
            mLogger.trace("getClientAppInfo() : use VoiceProperty. componentConfigId={}, currentArchiveBaseName={}, compoConfFileName={}",
                    componentConfigId, currentArchiveBaseName, compoConfFileName);
        } else {
            // VoiceProperty の値を使わないモード
            componentConfigId = mComponentConfigId;
            mLogger.trace("getClientAppInfo() : not use VoiceProperty. componentConfigId={}, currentArchiveBaseName={}, compoConfFileName={}",
                    componentConfigId, currentArchiveBaseName, compoConfFileName);
        }
        // The current voice locale fills all three locale arguments, and the version code and
        // version name are read from the package manager on each call.
        return new ClientAppInfo(getVersionCode(mContext, mPackageName),
                AppVersionHelper.getVersionName(mContext, mPackageName), mPackageName, "serialId", myLocale, myLocale, myLocale,
                mDebugSettingModel.getDeviceType(),
                null, true, true, createDialogSetting(), mUserSettingModel.getTemperatureUnit(), componentConfigId);
    }

    @Override
    @NonNull
    public ClientServiceInfo getClientServiceInfo() {
        // The dialog type comes from the debug settings model on each call, not from a stored
        // value.
        DialogType2 type = mDebugSettingModel.getDialogType();
        // AUTO is never sent as is; it is replaced before the conversion to DialogType through its
        // integer value. Every other type keeps its value.
        if (type == DialogType2.AUTO) {
            // AUTO is sent as FULL_DISP.
            type = DialogType2.FULL_DISP;
        }

        // The version and user id are read afresh, so a change in developer mode or in the stored
        // user id shows up on the next call.
        return new ClientServiceInfo(
                getVersionCode(mContext, mPackageName),
                AppVersionHelper.getVersionName(mContext, mPackageName),
                mPackageName, getUserId(),
                DialogType.fromInt(type.getValue()),
                mDebugSettingModel.getConfirmType(),
                mDebugSettingModel.getReadType());
    }

    @Override
    @NonNull
    public InteractionListener getInteractionListener() {
        // Returns the wrapper made in the constructor, not the DialogModel itself.
        return mInteractionListener;
    }

    @Override
    @NonNull
    public Locale getLocale() {
        // Read from the voice model on each call, the same source that getClientAppInfo uses for
        // its locales.
        return mVoiceModel.getCurrentLocale();
    }

    @Override
    public int getLogLevel() {
        // Taken from the debug settings model, so the level follows that model's current value.
        return mDebugSettingModel.getOutputLogLevel();
    }

    @Override
    @NonNull
    public ModelProvider getModelProvider() {
        // The same provider that supplied every model cached in the constructor.
        return mModelProvider;
    }

    @Override
    @NonNull
    public ReverseInvokerHelper getReverseInvokerHelper() {
        // Returns the single helper built in the constructor.
        return mReverseInvokerHelper;
    }

    @Override
    @NonNull
    public ServerUrlProvider getServerAccessInfo() {
        // A new ServerUrlProvider is built on each call from the debug preference and the
        // properties loaded in the constructor.
        return new ServerUrlProvider(mDebugPreference, mSAgentConfig);
    }

    @Override
    @NonNull
    public SpeechRecognitionListener getSpeechRecognitionListener() {
        // This is the DialogModel instance itself, stored in the constructor.
        return mSpeechRecognitionListener;
    }

    @Override
    public boolean isSpeechRecognitionStartingVoiceEnabled() {
        // Passed through from the user setting model on each call, with no caching here.
        return mUserSettingModel.isSpeechRecognitionStartingVoiceEnabled();
    }
}
