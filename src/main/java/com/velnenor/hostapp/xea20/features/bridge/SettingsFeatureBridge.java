/*
 * Keeps the headset's sound settings, tap-key voice-assistant assignments and list of available
 * voice engines in step with user preferences, installed packages and the connected accessory.
 * enable() registers the preference, package-broadcast, tap-setting, accessory and device-info
 * listeners, and disable() undoes most of them. When an accessory that accepts SDIC requests
 * connects, the stored clear-phase, fit-volume, dynamic-range and codec values are pushed to it
 * once per connection. The platform service's request handler lets another component read or
 * change the sound mode and volume sync. mRequestedSoundMode is the state shared between these
 * paths.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.device.SyncMode;
import com.velnenor.device.AudioCodec;
import com.velnenor.device.ResultCode;
import com.velnenor.device.UserMode;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceSettingsObserveService;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.EnableVolumeSyncRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetA2dpCodecRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetEnableClearPhaseRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetEnableDynamicRangeControlRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetSoundModeRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;
import com.velnenor.hostapp.xea20.settings.SettingsControlProvider;
import com.velnenor.hostapp.xea20.settings.SettingsController;
import com.velnenor.hostapp.xea20.settings.SettingsUtil;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngineFactory;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.SpotUtil;
import com.velnenor.hostapp.xea20.util.Xea20VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.draratro.agent.client.model.setting.UserPreference;

/**
 * Bridges settings changes to the device and other settings data.
 */
public class SettingsFeatureBridge implements AccessoryFeatureBridge, SettingsControlProvider {

    private static final Class<SettingsFeatureBridge> LOG_TAG = SettingsFeatureBridge.class;

    /**
     * The dataScheme for the package
     */
    private static final String DATA_SCHEME_PACKAGE = "package";

    /** device SW 1.0.18 */
    private static final int DYNAMIC_NORMALIZER_DEVICE_VERSION = Xea20VersionUtil.getVersionValue("1.0.18");
    /**
     * Used only in the log message when the master version is below
     * DYNAMIC_NORMALIZER_DEVICE_VERSION, so it must be kept equal to the string passed to
     * getVersionValue above.
     */
    private static final String DYNAMIC_NORMALIZER_DEVICE_VERSION_STRING = "1.0.18";

    private final Context mContext;

    /**
     * These five instances belong to the bridge. Only the right single, right long and left long
     * keys get the tap listener and the removed-engine check. The double and triple tap instances
     * are created but not used elsewhere in this class.
     */
    private final RightSingleTapSettings mRightSingleTapSettings;
    private final RightLongTapSettings mRightLongTapSettings;
    private final LeftLongTapSettings mLeftLongTapSettings;
    private final RightDoubleTapSettings mRightDoubleTapSettings;
    private final RightTripleTapSettings mRightTripleTapSettings;

    /**
     * Stays null until the platform callback in connectPlatformService fires, so
     * mDeviceSettingsRequestHandler cannot be invoked before then.
     */
    private Xea20DeviceSettingsObserveService mXea20DeviceSettingsObserveService;
    private final EgfwClientController mEgfwClientController;

    private SettingsController mSettingsController;


    /**
     * Starts as a CopyOnWriteArrayList but is replaced by an unmodifiable list on each refresh, so
     * readers get a whole old list or a whole new list, never one that is half built.
     */
    private List<VoiceEngine> mAvailableVoiceEngines;
    /**
     * updateAvailableCompanionApps only ever sets this to an empty unmodifiable list, so merging
     * in getAvailableVoiceEngines currently adds nothing.
     */
    private List<VoiceEngine> mAvailableCompanionApps;

    private UserPreference mSpotUserPreference;
    private SharedPreferences mSharedPreference;
    /**
     * Guards enable() and disable() so mIsEnabled and the listener registrations change together.
     * dispose() reads mIsEnabled outside this lock.
     */
    private final Object mLock = new Object();
    private boolean mIsEnabled = false;

    /**
     * Receives package changes and refreshes the available engines.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any add, remove or change of a package can add or remove voice command activities.
            // The list is rebuilt first so that checkRemoved sees the new set of installed
            // engines.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                updateAvailableEngines();
                checkRemoved();
            }
        }
    };

    /**
     * Forwards a tap-key command change to the settings controller. It is registered on three of
     * the tap settings in enable() and removed in disable().
     */
    private final BaseTapSettings.TapSettingsListener mTapSettingsListener = new BaseTapSettings.TapSettingsListener() {
        @Override
        public void onCommandChanged(int commandId) {
            mSettingsController.notifyPressSettingsChanged(commandId);
        }
    };

    private DeviceInfoController mDeviceInfoController;

    /** The controller for handling communication with the accessory */
    private final AccessoryController<Command> mAccessoryController;
    /** The accessory whose connection state listener is registered */
    private Accessory<Command> mAccessoryForUnregister;

    /**
     * Last sound mode the device confirmed. requestSetSoundMode restores mRequestedSoundMode from
     * this when a request fails.
     */
    private String mOldRequestedSoundMode = UserMode.Normal.name();
    /**
     * Set to the new mode before the device answers, so getSoundMode and the Private check in
     * setFitVolumeEnvironment see a pending mode as current.
     */
    private String mRequestedSoundMode = UserMode.Normal.name();

    /**
     * -1 until mDeviceInfoListener reports a master version, so setDynamicRangeControl skips the
     * device request until then.
     */
    private int mMasterVersionValue = -1;

    public SettingsFeatureBridge(Context context, SettingsController settingsController) {
        mContext = context;
        mSettingsController = settingsController;
        mAvailableVoiceEngines = new CopyOnWriteArrayList<>();
        mAvailableCompanionApps = new CopyOnWriteArrayList<>();

        mRightSingleTapSettings = new RightSingleTapSettings(mContext);
        mRightLongTapSettings = new RightLongTapSettings(context);
        mLeftLongTapSettings = new LeftLongTapSettings(mContext);
        mRightDoubleTapSettings = new RightDoubleTapSettings(mContext);
        mRightTripleTapSettings = new RightTripleTapSettings(mContext);

        // The observer added below runs handleSpotSettingsChanged every time this preference
        // object notifies its observers, whether or not the bridge is enabled.
        mSpotUserPreference = (UserPreference) PreferenceFactory.obtain(mContext, mContext.getPackageName()).getPreference(UserPreference.class);
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSpotUserPreference.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                handleSpotSettingsChanged();
            }
        });
        // Registers the bridge so the controller can call its setter and engine methods. dispose()
        // clears this again by passing null.
        mSettingsController.setSettingsControlProvider(this);

        // The features are looked up by string key and cast without checks. setA2dpCodec and the
        // other setters use mAccessoryController without a null check, while enable() and
        // dispose() test it for null.
        mAccessoryController = (AccessoryController<Command>) Feature.get("hdl_feature_accessory", mContext);
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", context);
        mDeviceInfoController = (DeviceInfoController) Feature.get("swap_feature_device_info", mContext);

        // Runs once per bridge. The request handler is attached only after the platform reports
        // that it has been created.
        connectPlatformService();
    }

    /**
     * Only these three keys are checked for an assistant that is no longer usable.
     */
    private void checkRemoved() {
        checkRemoved(mRightSingleTapSettings);
        checkRemoved(mRightLongTapSettings);
        checkRemoved(mLeftLongTapSettings);
    }

    /**
     * Builds the engine again from the package and class name stored on the key. If the factory
     * returns null or the engine is not usable (for example, its package was uninstalled), the key
     * goes back to its default command. Keys with no active other-voice command are left alone.
     */
    private void checkRemoved(BaseTapSettings baseTapSettings) {
        BaseTapSettings.OtherVoiceCommand otherVoiceCommand = baseTapSettings.getShortcutCommands().mOtherVoiceCommand;
        if (otherVoiceCommand.isActive()) {
            VoiceEngine otherVoiceEngine = VoiceEngineFactory.createOtherInstance(mContext, VoiceEngine.Type.OTHERS,
                    otherVoiceCommand.getPackageName(), otherVoiceCommand.getClassName());
            if (otherVoiceEngine == null || !otherVoiceEngine.isUsable()) {
                baseTapSettings.activate(baseTapSettings.getDefaultCommandId());
            }
        }
    }

    private void connectPlatformService() {
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {

            @Override
            public void onCreated() {
                // Looks up the registered service only after creation has completed. A lookup made
                // before then would have no service to attach the handler to.
                mXea20DeviceSettingsObserveService
                        = mEgfwClientController
                        .findRegisteredPlatformService(Xea20DeviceSettingsObserveService.class);
                mXea20DeviceSettingsObserveService.setRequestHandler(mDeviceSettingsRequestHandler);
            }
        });
    }

    /**
     * Reads the same key as setFitVolumeEnvironment(), with the same default of false.
     * setSoundMode requests from the platform are ignored unless it is true.
     */
    private boolean getSoundModePreference() {
        return mSharedPreference.getBoolean(mContext.getString(R.string.preference_key_fit_volume_environment), false);
    }

    private void handleAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "handleAccessoryConnected");
        // This flag is cleared only when a connection fails or the accessory disconnects.
        // Connection callbacks, enable() and onNewAccessory may all report the same connection,
        // and the flag makes sure the settings below are sent only once for it.
        if (mIsHandledAccessoryConnected) {
            HostAppLog.d(LOG_TAG, "handleAccessoryConnected already handled");
            return;
        }
        mIsHandledAccessoryConnected = true;

        // Each setter reads its stored preference and posts one request. The dynamic-range step
        // does nothing while mMasterVersionValue is below the required version.
        setClearPhase();
        setFitVolumeEnvironment();
        setDynamicRangeControl();
        setA2dpCodec();
    }

    private void handleClovaLogout() {
        // Reset each key whose active command is 11 to its default
        resetKeyAssign(new RightSingleTapSettings(mContext), 11);
        resetKeyAssign(new RightDoubleTapSettings(mContext), 11);
        resetKeyAssign(new RightTripleTapSettings(mContext), 11);
        resetKeyAssign(new RightLongTapSettings(mContext), 11);
        resetKeyAssign(new LeftLongTapSettings(mContext), 11);
    }

    /**
     * Runs on the preference observer's thread and is synchronized on this object, not on mLock.
     * When the device language is not Japanese, command id 1 is removed from every key through
     * SettingsUtil.
     */
    private synchronized void handleSpotSettingsChanged() {
        if (!SpotUtil.isLanguageJapanese(mContext)) {
            List<Integer> commandIds = new ArrayList<>();
            commandIds.add(1);
            SettingsUtil.deactivateCommandForAllKey(mContext, commandIds);
        }
    }

    /**
     * Runs when the setup-progress preference changes, and acts only once setup is reported
     * complete. Right long tap then gets command 1 for Japanese, otherwise command 2 bound to the
     * fixed package and activity below.
     */
    private void handleVoiceAssistantSetupStateChanged() {
        final TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(mContext);

        if (tutorialSettingsManager.isVoiceAssistantSetupProgressCompleted()) {
            if (SpotUtil.isLanguageJapanese(mContext)) {
                mRightLongTapSettings.activate(1);
            } else {
                String packageGoogle = "com.google.android.googlequicksearchbox";
                String classGoogle = "com.google.android.voicesearch.handsfree.HandsFreeActivity";
                mRightLongTapSettings.activate(2, packageGoogle, classGoogle);
            }
        }
    }

    /**
     * Register for different changes such as PackageAdded, PackageRemoved and PackageChanged.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match none of the three actions.
        filter.addDataScheme(DATA_SCHEME_PACKAGE);
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Send Enable-Volume-Sync-Request to the last accessory.
     */
    private void requestEnableVolumeSync(SyncMode rule) {
        // Fetches the accessory feature again instead of using mAccessoryController. The request
        // is posted only to a connected SDIC accessory, and only a failure result is logged.
        AccessoryController<Command> accessoryController = (AccessoryController<Command>) Feature
                .get("hdl_feature_accessory", mContext);
        Accessory<Command> accessory = accessoryController.getLastAccessory();
        if (canRequestSdic(accessory)) {
            accessory.post(new EnableVolumeSyncRequest(rule, new SdicGenericRequestCallback() {
                @Override
                public void onResult(ResultCode result) {
                    if (ResultCode.Success != result) {
                        HostAppLog.w(LOG_TAG, "onResult: enableVolumeSync failed.");
                    }
                }
            }));
        }
    }

    /**
     * Send Set-Sound-Mode-Request to xEA in order to inform the request of user mode is changed.
     */
    private void requestSetSoundMode(final UserMode userMode) {
        requestSetSoundMode(userMode, null);
    }

    /**
     * Send Set-Sound-Mode-Request to xEA in order to inform the request of user mode is changed.
     */
    private void requestSetSoundMode(final UserMode userMode, final SdicGenericRequestCallback callback) {
        HostAppLog.d(LOG_TAG, "requestSetSoundMode: " + userMode);
        // When there is no connected SDIC accessory, nothing is posted, mRequestedSoundMode is
        // left unchanged and the callback is never invoked.
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (canRequestSdic(accessory)) {
            // Example: the confirmed mode is Normal and Private is requested, so
            // mRequestedSoundMode becomes Private right away. On Success mOldRequestedSoundMode
            // also becomes Private. On any other result mRequestedSoundMode goes back to Normal.
            mRequestedSoundMode = userMode.name();
            SetSoundModeRequest request = new SetSoundModeRequest(userMode, new SdicGenericRequestCallback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    HostAppLog.d(LOG_TAG, "SetSoundModeRequest onResult: result code=" + resultCode.name());
                    if (resultCode == ResultCode.Success) {
                        mOldRequestedSoundMode = mRequestedSoundMode;
                    } else {
                        mRequestedSoundMode = mOldRequestedSoundMode;
                    }
                    // The caller's callback runs after both mode fields have been updated, so it
                    // sees the committed or rolled-back mode.
                    if (callback != null) {
                        callback.onResult(resultCode);
                    }
                }
            });
            accessory.post(request);
        }
    }

    /**
     * Reset the key assign to its default if the active command is the given one.
     */
    private void resetKeyAssign(BaseTapSettings tapSettings, int func) {
        // A key with no active command is skipped. A key is reset to its default only when its
        // active command id is exactly func.
        BaseTapSettings.AbstractCommand activeCommand = tapSettings.getActiveCommand();
        if (activeCommand == null) {
            return;
        }
        if (activeCommand.getCommandId() == func) {
            tapSettings.activate(tapSettings.getDefaultCommandId());
        }
    }

    private void setA2dpCodec() {
        // The stored name must match an AudioCodec constant. setA2dpCodec passes it to
        // AudioCodec.valueOf, which throws IllegalArgumentException for any other name.
        String codecType = mSharedPreference.getString(mContext.getString(R.string.preference_key_codec_type),
                mContext.getResources().getString(R.string.default_codec_type));
        setA2dpCodec(codecType);
    }

    /**
     * Assign engine list to mAvailableVoiceEngines. The list should be unmodifiable.
     */
    private void setAvailableVoiceEngines(List<VoiceEngine> availableEngines) {
        // Wraps the list without copying it. Callers must not keep or change the list they pass
        // in, because changes to it would show through.
        mAvailableVoiceEngines = Collections.unmodifiableList(availableEngines);
    }

    private void setClearPhase() {
        // Clear phase defaults to on. Fit volume and dynamic range control default to off.
        boolean enable = mSharedPreference.getBoolean(mContext.getString(R.string.preference_key_clear_phase_tm), true);
        setClearPhase(enable);
    }

    private void setDynamicRangeControl() {
        boolean enable = mSharedPreference.getBoolean(mContext.getString(R.string.preference_key_dynamic_range_control), false);
        setDynamicRangeControl(enable);
    }

    private void setFitVolumeEnvironment() {
        boolean enable = mSharedPreference.getBoolean(mContext.getString(R.string.preference_key_fit_volume_environment), false);
        setFitVolumeEnvironment(enable);
    }

    /**
     * Unregister the package change receiver.
     */
    private void unregisterReceiver() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private void updateAvailableCompanionApps() {
        // Always an empty list. getAvailableVoiceEngines(true) therefore returns the same engines
        // as getAvailableVoiceEngines(false), but in a fresh copy.
        this.mAvailableCompanionApps = Collections.unmodifiableList(new ArrayList<VoiceEngine>());
    }

    /**
     * Update list of available voice engines.
     */
    private void updateAvailableVoiceEngines() {
        // The list is built locally and swapped in at the end, so readers never see a partial
        // result.
        List<VoiceEngine> availableEngines = new ArrayList<>();

        // Use sony agent
        if (isSagentAvailable()) {
            VoiceEngine sonyVoiceEngine = VoiceEngineFactory.createSonyInstance(mContext);
            availableEngines.add(sonyVoiceEngine);
        }

        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);

        // Query flag used from API 23 on
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // MATCH_ALL is passed on API 23 and above; below that, no flags are used.
            flag |= PackageManager.MATCH_ALL;
        }

        HostAppLog.d(LOG_TAG, "updateAvailableVoiceEngines query package. queryFlag:" + flag);
        // Every activity that handles ACTION_VOICE_COMMAND is a candidate. If none are found, the
        // list holds only the agent engine.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, flag);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            HostAppLog.d(LOG_TAG, "updateAvailableVoiceEngines package:" + resolveInfo.activityInfo.packageName);
            VoiceEngine otherEngine =
                    VoiceEngineFactory.createOtherInstance(mContext, VoiceEngine.Type.OTHERS, resolveInfo.activityInfo);

            // Only usable engines are added to the voice engine list
            if (otherEngine.isUsable()) {
                availableEngines.add(otherEngine);
            }
        }

        // The caller, updateAvailableEngines, notifies the settings controller after the companion
        // list is also refreshed.
        setAvailableVoiceEngines(availableEngines);
    }

    @Override
    public void disable() {
        // Undoes what enable() registered, except the accessory listeners, which dispose()
        // removes. A second call does nothing because mIsEnabled is already false. This matters
        // because unregisterReceiver throws if the receiver is not registered.
        synchronized (mLock) {
            if (mIsEnabled) {
                mIsEnabled = false;
                mSharedPreference.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

                unregisterReceiver();

                mRightSingleTapSettings.unregisterPressSettingsListener(mTapSettingsListener);
                mRightLongTapSettings.unregisterPressSettingsListener(mTapSettingsListener);
                mLeftLongTapSettings.unregisterPressSettingsListener(mTapSettingsListener);

                mDeviceInfoController.unregisterListener(mDeviceInfoListener);
            }
        }
    }

    /**
     * Dispose the bridge and unregisters receiver for getting different changes and
     * unregister accessory listener.
     */
    public void dispose() {
        if (mIsEnabled) {
            disable();
        }
        if (null != mAccessoryForUnregister) {
            mAccessoryForUnregister.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            mAccessoryForUnregister = null;
        }
        if (mAccessoryController != null) {
            mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
        }
        mSettingsController.setSettingsControlProvider(null);
    }

    @Override
    public void enable() {
        synchronized (mLock) {
            if (!mIsEnabled) {
                mIsEnabled = true;
                mSharedPreference.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

                registerReceiver();

                mRightSingleTapSettings.registerPressSettingsListener(mTapSettingsListener);
                mRightLongTapSettings.registerPressSettingsListener(mTapSettingsListener);
                mLeftLongTapSettings.registerPressSettingsListener(mTapSettingsListener);

                // The last accessory is treated as non-null here. Its connection listener is
                // recorded in mAccessoryForUnregister so that onNewAccessory or dispose can remove
                // it later.
                if (mAccessoryController != null) {
                    mAccessoryController.registerAccessoryListener(mAccessoryListener);
                    Accessory<Command> accessory = mAccessoryController.getLastAccessory();
                    accessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
                    mAccessoryForUnregister = accessory;
                    // Handles a connection that already exists, since no connected callback will
                    // arrive for it. At this point the device-info listener is not registered yet,
                    // so the dynamic-range step can be skipped because of the -1 version.
                    if (accessory.isConnected()) {
                        handleAccessoryConnected();
                    }
                }

                final TutorialSettingsManager tutorialSettingsManager = new TutorialSettingsManager(mContext);
                // Runs only when setup is complete and no allowance setting has been stored yet.
                // Both DailyAssistSettingsUtil flags are then written as true once, and later
                // enables leave them as they are.
                if (tutorialSettingsManager.isVoiceAssistantSetupProgressCompleted() && !DailyAssistSettingsUtil.containAllowedAccuWeatherUsage(mContext)) {
                    DailyAssistSettingsUtil.putFirstAllowAccuWeatherUsageSetting(mContext, true);
                    DailyAssistSettingsUtil.putAllowAccuWeatherUsageSetting(mContext, true);
                }

                // Rebuilds the engine list, because packages may have changed while disabled, then
                // resets any key whose stored assistant is no longer usable.
                updateAvailableEngines();
                checkRemoved();

                mDeviceInfoController.registerListener(mDeviceInfoListener);
            }
        }
    }

    @Override
    public List<VoiceEngine> getAvailableVoiceEngines(boolean mergeCompanionApps) {
        // Example: engines [agent, A(pkg x), B(pkg y)] and companions [C(pkg x)] give [agent, B,
        // C]. A is replaced because its package matches C. Agent-type engines are never removed.
        if (mergeCompanionApps) {
            // Copies the list so that removeAll and addAll do not touch the stored list, which is
            // unmodifiable and would throw UnsupportedOperationException.
            List<VoiceEngine> tempVoiceEngines = new CopyOnWriteArrayList<>(mAvailableVoiceEngines);
            List<VoiceEngine> duplicateVoiceEngines = new CopyOnWriteArrayList<>();
            for (VoiceEngine voiceEngine : tempVoiceEngines) {
                if (voiceEngine.getType() == VoiceEngine.Type.SONY) {
                    continue;
                }
                for (VoiceEngine companionApp : mAvailableCompanionApps) {
                    if (TextUtils.equals(companionApp.getPackageName(), voiceEngine.getPackageName())) {
                        duplicateVoiceEngines.add(voiceEngine);
                    }
                }
            }

            tempVoiceEngines.removeAll(duplicateVoiceEngines);
            tempVoiceEngines.addAll(mAvailableCompanionApps);
            return tempVoiceEngines;
        } else {
            // Returns the stored unmodifiable list itself, so callers can read it but cannot
            // change it.
            return mAvailableVoiceEngines;
        }
    }

    @Override
    public boolean isSagentAvailable() {
        return true;
    }

    @Override
    public boolean setA2dpCodec(String codecType) {
        HostAppLog.d(LOG_TAG, "setA2dpCodec codecType:" + codecType);
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (canRequestSdic(accessory)) {
            // The result comes back asynchronously through notifyA2dpCodecSettingChanged. The
            // return value only reports whether the accessory is connected, not whether the
            // request was sent or accepted.
            SetA2dpCodecRequest request = new SetA2dpCodecRequest(AudioCodec.valueOf(codecType), new SdicGenericRequestCallback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    HostAppLog.d(LOG_TAG, "setA2dpCodec onResult:" + resultCode);
                    mSettingsController.notifyA2dpCodecSettingChanged(resultCode);
                }
            });
            accessory.post(request);
        }
        return accessory.isConnected();
    }

    @Override
    public boolean setClearPhase(boolean isEnable) {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (canRequestSdic(accessory)) {
            SetEnableClearPhaseRequest request = new SetEnableClearPhaseRequest(isEnable, new SdicGenericRequestCallback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    mSettingsController.notifyClearPhaseSettingChanged(resultCode);
                }
            });
            accessory.post(request);
        }
        return accessory.isConnected();
    }

    @Override
    public boolean setDynamicRangeControl(boolean isEnable) {
        // Example: with mMasterVersionValue still at -1, this returns true without posting
        // anything and without notifying the controller. The request goes out only once a device
        // version at or above DYNAMIC_NORMALIZER_DEVICE_VERSION has been reported.
        if (mMasterVersionValue < DYNAMIC_NORMALIZER_DEVICE_VERSION) {
            HostAppLog.d(LOG_TAG, "setDynamicRangeControl Version " + DYNAMIC_NORMALIZER_DEVICE_VERSION_STRING + " or higher is required");
            return true;
        }

        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (canRequestSdic(accessory)) {
            HostAppLog.d(LOG_TAG, "setDynamicRangeControl request dynamic normalizer: " + isEnable);
            SetEnableDynamicRangeControlRequest request
                    = new SetEnableDynamicRangeControlRequest(isEnable, new SdicGenericRequestCallback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    mSettingsController.notifyDynamicRangeControlSettingChanged(resultCode);
                }
            });
            accessory.post(request);
        }
        return accessory.isConnected();
    }

    @Override
    public boolean setFitVolumeEnvironment(boolean isEnable) {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (canRequestSdic(accessory)) {
            UserMode userMode;
            if (isEnable) {
                userMode = UserMode.Private;
                // Private is allowed only from Normal. If the platform has set or requested
                // Public, enabling fit volume returns false and nothing is sent. Disabling always
                // requests Normal.
                if (!UserMode.Normal.name().equals(mRequestedSoundMode)) {
                    // Cannot set UserMode.Private if the mode is not Normal mode
                    return false;
                }
            } else {
                userMode = UserMode.Normal;
            }
            // mRequestedSoundMode is updated by requestSetSoundMode before this callback runs, and
            // then the controller is notified with the device's result code.
            requestSetSoundMode(userMode, new SdicGenericRequestCallback() {
                @Override
                public void onResult(ResultCode resultCode) {
                    HostAppLog.d(LOG_TAG, "setFitVolumeEnvironment onResult:" + resultCode);
                    mSettingsController.notifyFitVolumeEnvironmentSettingChanged(resultCode);
                }
            });
        }
        // True even when nothing was sent, for example when the accessory is connected but is not
        // an SDIC accessory.
        return accessory.isConnected();
    }

    @Override
    public void updateAvailableEngines() {
        // Companion apps are refreshed after the voice engines, and listeners are notified only
        // after both lists have been replaced.
        updateAvailableVoiceEngines();
        updateAvailableCompanionApps();
        mSettingsController.notifyAvailableEngineChanged();
    }

    private boolean canRequestSdic(Accessory<Command> accessory) {
        // A null accessory fails the instanceof test, so it yields false without calling
        // isConnected.
        return accessory instanceof SdicAccessory && accessory.isConnected();
    }

    private boolean mIsHandledAccessoryConnected = false;

    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            HostAppLog.d(LOG_TAG, "OnSharedPreferenceChangeListener " + key);

            // Only the voice-assistant setup key triggers an action here. All other keys are only
            // logged.
            if (key.equals(mContext.getString(R.string.voice_assistant_setup_progress_preference_key))) {
                handleVoiceAssistantSetupStateChanged();
            }
        }
    };

    private final DeviceInfoListener mDeviceInfoListener = new DeviceInfoListener() {
        @Override
        public void onChange(DeviceInfo deviceInfo) {
            Set<DevicePartVersion> devicePartVersionSet = deviceInfo.getVersions();
            // A null or empty version set leaves mMasterVersionValue unchanged, so an earlier
            // version or -1 stays in effect.
            if (devicePartVersionSet == null || devicePartVersionSet.size() <= 0) {
                return;
            }
            DevicePartVersion devicePartVersions[] = new DevicePartVersion[devicePartVersionSet.size()];
            devicePartVersions = devicePartVersionSet.toArray(devicePartVersions);
            // Uses whichever element the set's array puts first. For a set with more than one part
            // version, that order depends on the set's implementation.
            String version = devicePartVersions[0].getMasterVersion();
            mMasterVersionValue = Xea20VersionUtil.getVersionValue(version);
        }
    };

    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener
            = new AccessoryConnectionStateListener() {
        @Override
        public void onAccessoryConnected() {
            handleAccessoryConnected();
        }

        @Override
        public void onAccessoryConnectionFailed(ConnectionFailedType connectionFailedType) {
            // Clearing the flag lets the next successful connection push all settings to the
            // device again.
            mIsHandledAccessoryConnected = false;
        }

        @Override
        public void onAccessoryDisconnected() {
            mIsHandledAccessoryConnected = false;
        }
    };

    private final AccessoryListener<Command> mAccessoryListener
            = new AccessoryListener<Command>() {
        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            HostAppLog.d(LOG_TAG, "onNewAccessory");
            // Moves the connection listener from the old accessory to the new one, so connection
            // events come only from the most recent accessory.
            if (mAccessoryForUnregister != null) {
                mAccessoryForUnregister.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            mAccessoryForUnregister = accessory;
            accessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
            if (accessory.isConnected()) {
                handleAccessoryConnected();
            }
        }
    };

    private final Xea20DeviceSettingsObserveService.RequestHandler mDeviceSettingsRequestHandler = new Xea20DeviceSettingsObserveService.RequestHandler() {
        @Override
        public void enableVolumeSync(String rule) {
            SyncMode syncMode = null;
            // The rule string must match a constant name exactly, including case. Unknown rules
            // are logged, and no request is sent.
            switch (rule) {
                case "Disable":
                    syncMode = SyncMode.Disable;
                    break;
                case "SyncToA2dp":
                    syncMode = SyncMode.SyncToA2dp;
                    break;
                case "SyncToHfp":
                    syncMode = SyncMode.SyncToHfp;
                    break;
                default:
                    HostAppLog.w(LOG_TAG, "enableVolumeSync: unknown rule .");
                    break;
            }
            if (syncMode != null) {
                requestEnableVolumeSync(syncMode);
            }
        }

        @Override
        public String getSoundMode() {
            // May report a mode whose request is still waiting for the device's answer. After a
            // failure it goes back to the last confirmed mode.
            return mRequestedSoundMode;
        }

        @Override
        public void setSoundMode(String soundMode) {
            // The gate is the fit-volume preference, which defaults to false. While it is off,
            // platform requests to change the mode are dropped without any reply.
            if (!getSoundModePreference()) {
                // preference value is false, do not set soundMode
                HostAppLog.d(LOG_TAG, "sound mode preference value is false");
                return;
            }

            UserMode userMode = null;
            // Names are matched exactly. An unknown name is logged and nothing is sent. A known
            // mode goes through requestSetSoundMode without a callback, so only the stored mode
            // fields reflect the result.
            switch (soundMode) {
                case "Normal":
                    userMode = UserMode.Normal;
                    break;
                case "Public":
                    userMode = UserMode.Public;
                    break;
                case "Private":
                    userMode = UserMode.Private;
                    break;
                default:
                    HostAppLog.w(LOG_TAG, "setSoundMode: unknown mode .");
                    break;
            }
            if (userMode != null) {
                requestSetSoundMode(userMode);
            }
        }
    };
}
