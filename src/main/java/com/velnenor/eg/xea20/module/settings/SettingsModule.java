/*
 * Connects a settings platform service to the module framework in two directions. Pulled requests
 * arrive through executeFunction, which maps the function name to a FuncType, reads one setting
 * from mSettingsService and answers with fireFunctionEvent under a fixed event path. Pushed
 * changes arrive through four service listeners, which report them with fireNonFunctionEvent.
 * initializeModule must run before anything else, because it looks up the service and registers
 * the listeners. terminateModule unregisters the same listener instances. Event payloads are maps
 * keyed by the KEY_ constants, and most values are the strings "true" or "false".
 */
package com.velnenor.eg.xea20.module.settings;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * prepareFunction accepts every call unchanged, and executeFunction does all the work. Both return
 * COMPLETE, so callers get their answer only from the events fired, not from the return value.
 */
public class SettingsModule extends BaseModule {

    /**
     * Tag passed to every EgfwLog call in this class.
     */
    private static final Class<?> CLASS_TAG = SettingsModule.class;

    /**
     * Keys used both to read incoming function parameters and to name values in fired events.
     * Boolean results are usually stored as String.valueOf output, so a consumer sees "true" or
     * "false".
     */
    public static final String KEY_INFORMATION_PACKAGE_NAME = "InformationPackageName";
    public static final String KEY_KEY_NAME = "KeyName";
    public static final String KEY_COMMAND_NAME = "CommandName";
    public static final String KEY_PHONE_NUMBER = "PhoneNumber";
    public static final String KEY_USER_CONFIRM = "UserConfirm";
    /**
     * Added only for the SEND_LINE_MESSAGE command in fireKeyAssignmentSettingEvent.
     */
    private static final String KEY_CLOVA_MESSAGE = "ClovaMessage";
    public static final String KEY_IS_STARTED = "IsStarted";
    public static final String KEY_IS_LANGUAGE_JAPANESE = "IsLanguageJapanese";
    public static final String KEY_IS_ENABLED = "IsEnabled";
    /**
     * The readout listener's onPlay always reports SampleType with the value SummaryInfo; onStop
     * sends no parameters.
     */
    private static final String KEY_SAMPLE_TYPE = "SampleType";
    private static final String SAMPLE_TYPE_SUMMARY_INFO = "SummaryInfo";
    /**
     * Read as a string and parsed with Boolean.valueOf in the SetDailyAssistSamplePlayerStatus
     * branch.
     */
    private static final String KEY_IS_PLAYING = "IsPlaying";
    public static final String KEY_IS_COMPLETED = "IsCompleted";

    /**
     * Names that do not start with this prefix are reported disabled without asking the service.
     * For example, "daily_assist_item_weather" is looked up, while "weather" is answered false at
     * once.
     */
    private static final String PREFIX_INFORMATION_PACKAGE_NAME = "daily_assist_item";

    /**
     * Assigned only in initializeModule, and dereferenced by every other method, so initialization
     * must come first.
     */
    private SettingsService mSettingsService;

    /**
     * The listener fields are final so that terminateModule unregisters the very instance that was
     * registered. This one reports IsStarted as a string, unlike the State reply in
     * fireGestureTrainingStateEvent, which puts in a Boolean object.
     */
    private final SettingsService.GestureTrainingStateListener mGestureTrainingStateListener =
            new SettingsService.GestureTrainingStateListener() {
                @Override
                public void onStateChange(boolean isStarted) {
                    fireNonFunctionEvent(EventGestureTraining.StateChange.getFullPath(),
                            Collections.singletonMap(KEY_IS_STARTED, String.valueOf(isStarted)));
                }
            };

    /**
     * Pushes setup start and stop changes on the StateChange path. The pulled answer uses the
     * State path and carries a Boolean object instead of a string.
     */
    private final SettingsService.SetupRunningStateListener mSetupRunningStateListener =
            new SettingsService.SetupRunningStateListener() {
                @Override
                public void onStateChange(boolean isStarted) {
                    fireNonFunctionEvent(EventSetupRunning.StateChange.getFullPath(),
                            Collections.singletonMap(KEY_IS_STARTED, String.valueOf(isStarted)));
                }
            };

    /**
     * Turns sample readout play and stop callbacks into two separate events. Only Play carries a
     * parameter.
     */
    private final SettingsService.DailyAssistSampleReadoutListener mDailyAssistSampleReadoutListener =
            new SettingsService.DailyAssistSampleReadoutListener() {
                @Override
                public void onPlay() {
                    fireNonFunctionEvent(EventDailyAssistSampleReadout.Play.getFullPath(),
                            Collections.singletonMap(KEY_SAMPLE_TYPE, SAMPLE_TYPE_SUMMARY_INFO));
                }

                @Override
                public void onStop() {
                    fireNonFunctionEvent(EventDailyAssistSampleReadout.Stop.getFullPath());
                }
            };

    /**
     * Fires on the same Completed path that fireVoiceAssistantCompletedEvent uses for its function
     * reply, so a pushed change and a pulled answer share one event name.
     */
    private final SettingsService.VoiceAssistantSetupSettingChangeListener
            mVoiceAssistantSetupSettingChangeListener =
            new SettingsService.VoiceAssistantSetupSettingChangeListener() {
                @Override
                public void onChanged(boolean isVoiceAssistantSetupCompleted) {
                    EgfwLog.i(CLASS_TAG,
                            "VoiceAssistantSetupSettingChangeListener onChanged called");
                    Map<String, Object> params = new HashMap<>();
                    params.put(KEY_IS_COMPLETED,
                            String.valueOf(isVoiceAssistantSetupCompleted));
                    fireNonFunctionEvent(
                            EventVoiceAssistantSetup.Completed.getFullPath(),
                            params);
                }
            };

    /**
     * Dispatches one framework call to its handler. Every handler reads or writes
     * mSettingsService, so this must not run before initializeModule.
     */
    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(
            ExecutionContext context,
            String functionName,
            Map<String, Object> params
    ) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "executeFunction(functionName=%s) called", functionName);
        // Enum.valueOf throws IllegalArgumentException for a name with no matching FuncType
        // constant, and NullPointerException for null, before any branch runs.
        FuncType funcType = FuncType.valueOf(functionName);
        switch (funcType) {
            case IsInformationPackageEnabled:
                // containsKey checks only that the key is present. A key mapped to null passes,
                // and isInformationPackageEnabled then reports false. A non-String value fails
                // with ClassCastException at the cast.
                if(params.containsKey(KEY_INFORMATION_PACKAGE_NAME)){
                    String informationPackageName = (String) params.get(KEY_INFORMATION_PACKAGE_NAME);
                    fireInformationPackageEnabledEvent(context, informationPackageName);
                } else {
                    throw new IllegalArgumentException("There is no parameters for " + functionName);
                }
                break;
            case GetKeyAssignment:
                // A missing KeyName throws. A present but unknown key reaches the service, and
                // when the service returns null no event is fired at all.
                if (params.containsKey(KEY_KEY_NAME)) {
                    String keyName = (String) params.get(KEY_KEY_NAME);
                    fireKeyAssignmentSettingEvent(context, keyName);
                } else {
                    throw new IllegalArgumentException("There is no parameters for " + functionName);
                }
                break;
            case IsStartedGestureTraining:
                fireGestureTrainingStateEvent(context);
                break;
            case IsStartedSetup:
                fireSetupRunningStateEvent(context);
                break;
            case IsLanguageJapanese:
                fireIsLanguageJapaneseEvent(context);
                break;
            case IsEnabledDailyAssist:
                fireDailyAssistEnabledEvent(context);
                break;
            case IsEnabledTimingWearingDevice:
                fireTimingWearingDeviceEnabledEvent(context);
                break;
            case IsEnabledTimingIntelligenceTrigger:
                fireTimingIntelligenceTriggerEvent(context);
                break;
            case IsEnabledFitVolumeEnvironment:
                fireFitVolumeEnvironmentEnabledEvent(context);
                break;
            case IsEnabledClearPhase:
                fireClearPhaseEnabledEvent(context);
                break;
            case IsCompletedVoiceAssistantSetup:
                fireVoiceAssistantCompletedEvent(context);
                break;
            case SetDailyAssistSamplePlayerStatus:
                if (params.containsKey(KEY_IS_PLAYING)) {
                    // Boolean.valueOf is case-insensitive for "true". Any other text, or null,
                    // gives false, so "TRUE" means playing and "yes" means stopped.
                    boolean isPlaying = Boolean.valueOf((String) params.get(KEY_IS_PLAYING));
                    setDailyAssistSamplePlayerStatus(isPlaying);
                } else {
                    throw new IllegalArgumentException("There is no parameters for " + functionName);
                }
                break;
            // Reached only if FuncType gains a constant that has no case here.
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }
        // Reached only when the handler did not throw. This includes the silent return in
        // fireKeyAssignmentSettingEvent.
        return FunctionResult.COMPLETE;
    }

    /**
     * The service lookup runs first, and its PlatformException is wrapped so the framework sees a
     * ModuleException. The listeners are registered only after the lookup succeeds.
     */
    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "initializeModule called");
        try {
            mSettingsService = context.getPlatform().findService(SettingsService.class);
        } catch (PlatformException e) {
            throw new ModuleException(e);
        }

        mSettingsService.registerGestureTrainingStateListener(mGestureTrainingStateListener);
        mSettingsService.registerSetupRunningStateListener(mSetupRunningStateListener);
        mSettingsService.registerDailyAssistSampleReadoutListener(
                mDailyAssistSampleReadoutListener);
        mSettingsService.registerVoiceAssistantSetupSettingChangeListener(
                mVoiceAssistantSetupSettingChangeListener);
    }

    /**
     * Does no checking or setup. Parameter checks happen only in executeFunction.
     */
    @Override
    protected FunctionResult prepareFunction(ExecutionContext context, String functionName,
            Map<String, Object> params) {
        EgfwLog.i(CLASS_TAG, "prepareFunction(functionName=%s) called", functionName);
        return FunctionResult.COMPLETE;
    }

    /**
     * Unregisters the four listeners registered in initializeModule, using the same final
     * instances.
     */
    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.i(CLASS_TAG, "terminateModule called");
        mSettingsService.unregisterGestureTrainingStateListener(mGestureTrainingStateListener);
        mSettingsService.unregisterSetupRunningStateListener(mSetupRunningStateListener);
        mSettingsService.unregisterDailyAssistSampleReadoutListener(
                mDailyAssistSampleReadoutListener);
        mSettingsService.unregisterVoiceAssistantSetupSettingChangeListener(
                mVoiceAssistantSetupSettingChangeListener);
    }


    /**
     * Starts from false. The service is consulted only for a non-null name carrying the prefix,
     * and false is passed as the default, so a missing setting also reads as disabled.
     */
    private boolean isInformationPackageEnabled(String informationPackageName) {
        EgfwLog.i(CLASS_TAG, "isInformationPackageEnabled(informationPackageName=%s)",
                informationPackageName);

        boolean isValid = true;

        if(informationPackageName == null || !informationPackageName.startsWith(PREFIX_INFORMATION_PACKAGE_NAME)) {
            // irregular
            EgfwLog.w(CLASS_TAG, "isInformationPackageEnabled: informationPackageName is invalid");
            isValid = false;
        }

        // set default
        boolean isEnabled = false;

        if(isValid) {
            isEnabled = mSettingsService.getBoolean(informationPackageName, isEnabled);
        }


        return isEnabled;
    }

    /**
     * Builds a payload of KeyName, CommandName, and optionally PhoneNumber with UserConfirm or
     * ClovaMessage. If the service has no assignment for the key, it logs and returns without
     * firing an event.
     */
    private void fireKeyAssignmentSettingEvent(ExecutionContext context, String keyName)
            throws ModuleException {
        EgfwLog.i(CLASS_TAG, "fireKeyAssignmentSettingEvent(keyName=%s)", keyName);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_KEY_NAME, keyName);
        SettingsService.KeyAssignment assign = mSettingsService.getKeyAssignment(keyName);
        if (assign == null) {
            EgfwLog.i(CLASS_TAG, "fireKeyAssignmentSettingEvent: " +
                    "No command assigned to " + keyName);
            return;
        }

        // getCommand is dereferenced without a null check, so an assignment is expected to always
        // carry a command.
        SettingsService.Command cmd = assign.getCommand();
        EgfwLog.i(CLASS_TAG,
                "fireKeyAssignmentSettingEvent key:" + keyName + " cmd:" + cmd.getValue());
        params.put(KEY_COMMAND_NAME, cmd.getValue());

        // Contact commands add the contact's phone number. UserConfirm becomes "TRUE": the value
        // "true" upper-cased under the English locale, so the default locale cannot alter the
        // letters.
        if (cmd.equals(SettingsService.Command.CALL_TO_CONTACT)
                || cmd.equals(SettingsService.Command.SEND_SMS_TO_CONTACT)) {
            params.put(KEY_PHONE_NUMBER, assign.getContactInfo().getPhoneNumber());
            params.put(KEY_USER_CONFIRM, String.valueOf(true).toUpperCase(Locale.ENGLISH));
        } else if (cmd.equals(SettingsService.Command.SEND_LINE_MESSAGE)) {
            String clovaMsg = mSettingsService.getLineMessageToSend();
            EgfwLog.i(CLASS_TAG, "fireKeyAssignmentSettingEvent clovaMsg:" + clovaMsg);
            params.put(KEY_CLOVA_MESSAGE, clovaMsg);
        }

        fireFunctionEvent(context, EventKeyAssignment.Setting.getFullPath(), params);
    }

    /**
     * Puts the raw Boolean into the map, unlike most replies, which send strings.
     */
    private void fireGestureTrainingStateEvent(ExecutionContext context) throws ModuleException {
        Map<String, Object> params = Collections.singletonMap(
                KEY_IS_STARTED, (Object) mSettingsService.isStartedGestureTraining());
        fireFunctionEvent(context, EventGestureTraining.State.getFullPath(), params);
    }

    /**
     * Like the gesture reply, this sends the setup state as a Boolean object rather than a string.
     */
    private void fireSetupRunningStateEvent(ExecutionContext context) throws ModuleException {
        Map<String, Object> params = Collections.singletonMap(
                KEY_IS_STARTED, (Object) mSettingsService.isStartedSetup());
        fireFunctionEvent(context, EventSetupRunning.State.getFullPath(), params);
    }

    /**
     * Sends the language flag as a string, so the value is "true" or "false".
     */
    private void fireIsLanguageJapaneseEvent(ExecutionContext context) throws ModuleException {
        Map<String, Object> params = Collections.singletonMap(
                KEY_IS_LANGUAGE_JAPANESE, (Object) String.valueOf(mSettingsService.isLanguageJapanese()));
        fireFunctionEvent(context, EventLanguage.Japanese.getFullPath(), params);
    }

    /**
     * An absent setting reads as enabled, because the default is true. The two timing settings
     * below use the same default.
     */
    private void fireDailyAssistEnabledEvent(ExecutionContext context) throws ModuleException {
        boolean defaultValue = true;
        boolean isEnabled = mSettingsService.getBoolean("daily_assist_enabled",
                defaultValue);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_IS_ENABLED, String.valueOf(isEnabled));
        fireFunctionEvent(context, EventDailyAssist.Enabled.getFullPath(), params);
    }

    private void fireTimingWearingDeviceEnabledEvent(ExecutionContext context) throws ModuleException {
        boolean defaultValue = true;
        boolean isEnabled = mSettingsService.getBoolean(
                "daily_assist_timing_wearing_device", defaultValue);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_IS_ENABLED, String.valueOf(isEnabled));
        fireFunctionEvent(context, EventTimingWearingDevice.Enabled.getFullPath(), params);
    }

    private void fireTimingIntelligenceTriggerEvent(ExecutionContext context) throws ModuleException {
        boolean defaultValue = true;
        boolean isEnabled = mSettingsService.getBoolean(
                "daily_assist_timing_intelligence_trigger", defaultValue);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_IS_ENABLED, String.valueOf(isEnabled));
        fireFunctionEvent(context, EventTimingIntelligenceTrigger.Enabled.getFullPath(), params);
    }

    /**
     * An absent setting reads as disabled, because the default is false. This holds for the
     * clear-phase and voice-assistant settings as well.
     */
    private void fireFitVolumeEnvironmentEnabledEvent(ExecutionContext context) throws ModuleException {
        boolean defaultValue = false;
        boolean isEnabled = mSettingsService.getBoolean(
                "fit_volume_environment", defaultValue);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_IS_ENABLED, String.valueOf(isEnabled));
        fireFunctionEvent(context, EventFitVolumeEnvironment.Enabled.getFullPath(), params);
    }

    private void fireClearPhaseEnabledEvent(ExecutionContext context) throws ModuleException {
        boolean defaultValue = false;
        boolean isEnabled = mSettingsService.getBoolean(
                "clear_phase_tm", defaultValue);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_IS_ENABLED, String.valueOf(isEnabled));
        fireFunctionEvent(context, EventClearPhase.Enabled.getFullPath(), params);
    }

    /**
     * The reply echoes the requested name next to the result, so a consumer can match the answer
     * to its request.
     */
    private void fireInformationPackageEnabledEvent(ExecutionContext context,
            String informationPackageName)
            throws ModuleException {
        EgfwLog.i(CLASS_TAG,
                "fireInformationPackageEnabledEvent(informationPackageName=%s)",
                informationPackageName);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_INFORMATION_PACKAGE_NAME, informationPackageName);
        params.put(KEY_IS_ENABLED, String.valueOf(isInformationPackageEnabled(informationPackageName)));
        fireFunctionEvent(context, EventInformationPackage.Enabled.getFullPath(), params);
    }

    /**
     * Reads the stored setup progress flag and answers on the same path the change listener uses.
     */
    private void fireVoiceAssistantCompletedEvent(ExecutionContext context)
            throws ModuleException {
        boolean defaultValue = false;
        boolean isCompleted = mSettingsService
                .getBoolean("voiceAssistantSetupProgressPref", defaultValue);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_IS_COMPLETED, String.valueOf(isCompleted));
        fireFunctionEvent(context, EventVoiceAssistantSetup.Completed.getFullPath(), params);
    }

    /**
     * Only forwards the state to the service and fires no event in reply.
     */
    private void setDailyAssistSamplePlayerStatus(boolean isPlaying) {
        mSettingsService.setDailyAssistSamplePlayerStatus(isPlaying);
    }

    /**
     * Constant names must match incoming function names exactly, because FuncType.valueOf is
     * case-sensitive. Renaming a constant breaks callers that send the old name.
     */
    public enum FuncType{
        IsInformationPackageEnabled,
        GetKeyAssignment,
        IsStartedGestureTraining,
        IsStartedSetup,
        IsLanguageJapanese,
        IsEnabledDailyAssist,
        IsEnabledTimingWearingDevice,
        IsEnabledTimingIntelligenceTrigger,
        IsEnabledFitVolumeEnvironment,
        IsEnabledClearPhase,
        IsCompletedVoiceAssistantSetup,
        SetDailyAssistSamplePlayerStatus,
    }

    /**
     * Each event enum maps its constants to full dotted event paths, which getFullPath returns for
     * fireFunctionEvent and fireNonFunctionEvent.
     */
    public enum EventKeyAssignment {
        Setting("System.SettingsModule.KeyAssignment.Setting");

        private final String mFullPath;

        EventKeyAssignment(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * StateChange is fired by the gesture listener; State answers IsStartedGestureTraining.
     */
    public enum EventGestureTraining {
        StateChange("System.SettingsModule.GestureTraining.StateChange"),
        State("System.SettingsModule.GestureTraining.State");

        private final String mFullPath;

        EventGestureTraining(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * StateChange is pushed by the setup listener; State answers IsStartedSetup.
     */
    public enum EventSetupRunning {
        StateChange("System.SettingsModule.SetupRunning.StateChange"),
        State("System.SettingsModule.SetupRunning.State");

        private final String mFullPath;

        EventSetupRunning(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    public enum EventLanguage {
        Japanese("System.SettingsModule.Language.Japanese");

        private final String mFullPath;

        EventLanguage(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Both constants are used only by the sample readout listener.
     */
    public enum EventDailyAssistSampleReadout {
        Play("System.SettingsModule.DailyAssistSampleReadout.Play"),
        Stop("System.SettingsModule.DailyAssistSampleReadout.Stop");

        private final String mFullPath;

        EventDailyAssistSampleReadout(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    public enum EventDailyAssist {
        Enabled("System.SettingsModule.DailyAssist.Enabled");

        private final String mFullPath;

        EventDailyAssist(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    public enum EventTimingWearingDevice {
        Enabled("System.SettingsModule.TimingWearingDevice.Enabled");

        private final String mFullPath;

        EventTimingWearingDevice(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    public enum EventTimingIntelligenceTrigger {
        Enabled("System.SettingsModule.TimingIntelligenceTrigger.Enabled");

        private final String mFullPath;

        EventTimingIntelligenceTrigger(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    public enum EventFitVolumeEnvironment {
        Enabled("System.SettingsModule.FitVolumeEnvironment.Enabled");

        private final String mFullPath;

        EventFitVolumeEnvironment(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    public enum EventClearPhase {
        Enabled("System.SettingsModule.ClearPhase.Enabled");

        private final String mFullPath;

        EventClearPhase(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Used by fireInformationPackageEnabledEvent, whose payload holds both the name and the
     * result.
     */
    public enum EventInformationPackage {
        Enabled("System.SettingsModule.InformationPackage.Enabled");

        private final String mFullPath;

        EventInformationPackage(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Completed is fired both by the voice assistant listener and by
     * fireVoiceAssistantCompletedEvent.
     */
    public enum EventVoiceAssistantSetup {
        Completed("System.SettingsModule.VoiceAssistantSetup.Completed");

        private final String mFullPath;

        EventVoiceAssistantSetup(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }
}
