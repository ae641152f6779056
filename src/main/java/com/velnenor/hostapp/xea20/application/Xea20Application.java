/*
 * Runs the application-wide setup, but only in the process whose name equals the package name. In
 * that process it initializes the two logs, the file registry, the device names and the
 * notification channel, then creates a service repository and binds a legacy helper service. Once
 * that service connects, the app refreshes character settings, may start an update check, and
 * creates a language selector. The selector's listener stops the agent engine when the archive
 * name changes and starts it again on completion, abort or failure. getSystemService sends lookups
 * to the repository first, but only in the process that ran this setup.
 */
package com.velnenor.hostapp.xea20.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.velnenor.agent.asset.common.pinning.FileRegistry;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.client.SpotLegacyHelper;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.eg.xea20.client.service.sco.ScoControlConfig;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.hdl.core.HostappServiceProvider;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20HostappServiceRepository;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.command.DataSetupCommand;
import com.velnenor.hostapp.xea20.data.command.DataSetupReceiver;
import com.velnenor.hostapp.xea20.util.LogFileUtil;
import com.velnenor.hostapp.xea20.util.NotificationUtil;

import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.model.voice.VoiceRemoveUtil;
import jp.co.draratro.agent.client.voice.VoiceChanger;
import jp.co.draratro.agent.client.voice.VoiceChangerFactory;

/**
 * Provides application instance to allow configuration of
 * the SPOT back-end libraries in a central place.
 */
public class Xea20Application extends ClientApplication {
    /**
     * The tag passed to HostAppLog is the class object itself, not a string.
     */
    private static final Class<Xea20Application> LOG_TAG = Xea20Application.class;

    /**
     * Guards mHostappServiceProvider, so getSystemService and onCreate create no more than one
     * repository between them.
     */
    private final Object mLock = new Object();

    private HostappServiceProvider mHostappServiceProvider;

    private VoiceChanger mLanguageSelector;

    /**
     * Stays 0 until onCreate finishes its process check, and it is set only in the main process.
     * The pid comparisons therefore fail everywhere else, and before setup.
     */
    private int mMyPid;

    /** {@inheritDoc} */
    @Override
    public Object getSystemService(String name) {
        // Only the main process, after onCreate has recorded its pid, consults the repository.
        // Every other process gets the platform lookup directly.
        if (mMyPid == Process.myPid()) {
            synchronized (mLock) {
                // The repository is created lazily here as well as in onCreate, because a service
                // lookup can arrive before onCreate reaches its own creation step.
                if (mHostappServiceProvider == null) {
                    mHostappServiceProvider = new Xea20HostappServiceRepository(this);
                }

                // If the repository has no service for this name, the lookup falls back to the
                // platform's own services.
                Object service = mHostappServiceProvider.getSystemService(name);
                if (service == null) {
                    return super.getSystemService(name);
                } else {
                    return service;
                }
            }
        } else {
            return super.getSystemService(name);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        super.onCreate();
        String packageName = getPackageName();
        String currentProcessName = getCurrentProcessName();
        // getCurrentProcessName returns an empty string when this pid is not in the running list.
        // That also fails the match, so all setup is skipped.
        if (!currentProcessName.equals(packageName)) {
            // Not main process.
            return;
        }

        mMyPid = Process.myPid();

        HostAppLog.initLog(false, "xea20", LogFileUtil.getLogFileDirectory(), LogFileUtil.getHostLogFileName());
        EgfwLog.initLog(false, "xea20_Egfw", LogFileUtil.getLogFileDirectory(), LogFileUtil.getEgfwLogFileName());

        // Initialize the FileRegistry
        FileRegistry.loadDefault(getApplicationContext());

        // Loads the device names from resources into the shared SCO config singleton.
        ScoControlConfig.getInstance().setDeviceNames(getResources().getStringArray(R.array.device_names));

        // The notification channel is created only on API 26 and above, where notification
        // channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.setupNotificationChannel(getApplicationContext());
        }

        synchronized (mLock) {
            if (mHostappServiceProvider == null) {
                mHostappServiceProvider = new Xea20HostappServiceRepository(this);
            }

            // The bind happens while mLock is held, right after the repository is guaranteed to
            // exist.
            bindSpotLegacyService();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Disposes the accessory controller only in the main process. Feature.get may return null,
        // in which case nothing is disposed.
        if (mMyPid == Process.myPid()) {
            // MY PROCESS.
            AccessoryController accessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", this);
            if (accessoryController != null) {
                accessoryController.dispose();
            }
        }
    }

    private void bindSpotLegacyService() {
        SpotLegacyHelper spotLegacy = SpotLegacyHelper.getInstance(this);
        SpotLegacyHelper.BindListener listener = new SpotLegacyHelper.BindListener() {
            @Override
            public void onConnected() {
                HostAppLog.d(LOG_TAG, "(SpotLegacyHelper.BindListener#onConnected");
                Context context = getApplicationContext();
                CharacterSettingUtil.updateIfNeeded(context);

                DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", context);
                // The update check starts only when archive removal has not been requested and no
                // installed archive config is available.
                if (dataSetup.getArchiveRemoveState() != VoiceRemoveUtil.RemoveState.REMOVE_REQUEST) {
                    if (!dataSetup.isInstalledConfigAvailable()) {
                        // Launch App update check if no installed archive config available
                        DataSetupReceiver receiver = DataSetupReceiver.getInstance(context);
                        receiver.action(DataSetupCommand.LAUNCH_APP_UPDATE_CHECK_START);
                    }
                }

                // Start Language Selector
                if (mLanguageSelector == null) {
                    // The selector is created on the first connection only. Later reconnections
                    // reuse the same instance and listener.
                    mLanguageSelector = VoiceChangerFactory.create(getApplicationContext(), mLanguageSelectorListener);
                }
            }

            @Override
            public void onDisconnected() {
                HostAppLog.d(LOG_TAG, "(SpotLegacyHelper.BindListener#onDisconnected");
            }
        };
        spotLegacy.bindService(getApplicationContext(), listener);
    }


    private String getCurrentProcessName() {
        String currentProcessName = "";
        int pid = Process.myPid();
        // This calls the platform lookup directly, skipping the repository routing in this class's
        // override.
        ActivityManager mActivityManager = (ActivityManager) super.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                currentProcessName = appProcess.processName;
                break;
            }
        }
        return currentProcessName;
    }

    /**
     * Every callback returns at once while DataSetup reports that language selection is in
     * progress, so the engine is left alone during that time.
     */
    private final VoiceChanger.Listener mLanguageSelectorListener = new VoiceChanger.Listener() {

        @Override
        public void onStarted(AgentCharacter newAgent) {
            Context context = getApplicationContext();
            DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", context);
            if (dataSetup.isLanguageSelecting()) {
                return;
            }

            String newArchiveBaseName = newAgent.getArchiveBaseName();
            HostAppLog.d(LOG_TAG, "Language selector is onStarted: archiveBaseName=" + newArchiveBaseName);
            // When language is changed, client app should stop the Agent Engine.
            String prevArchiveBaseName = CharacterSettingUtil.getInstalledArchiveBaseName(context, null);
            // The engine is stopped only when the archive name actually changes. For example, with
            // "a" installed, a new name "b" stops it, a new "a" keeps it running, and a null
            // stored name always differs.
            if (!newArchiveBaseName.equals(prevArchiveBaseName)) {
                stopPluginEngine();
            }
        }

        @Override
        public void onCompleted(AgentCharacter newAgent) {
            Context context = getApplicationContext();
            DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", context);
            if (dataSetup.isLanguageSelecting()) {
                return;
            }

            String newArchiveBaseName = newAgent.getArchiveBaseName();
            HostAppLog.d(LOG_TAG, "Language selector is onCompleted: archiveBaseName=" + newArchiveBaseName);
            // Start Agent Engine and save the selected character as installed Agent.
            SpotCharacterWrapper agent = new SpotCharacterWrapper(getApplicationContext(), newArchiveBaseName);
            startPluginEngineWithLanguage(agent);
            CharacterSettingUtil.setInstalledArchiveBaseName(getApplicationContext(), newArchiveBaseName);
        }

        @Override
        public void onAborted() {
            Context context = getApplicationContext();
            DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", context);
            if (dataSetup.isLanguageSelecting()) {
                return;
            }

            HostAppLog.d(LOG_TAG, "Language selector is onAborted");
            // If canceled, start the Agent Engine with previous character.
            startPluginEngineWithLanguage(getInstalledSpotCharacterWrapper());
        }

        @Override
        public void onFailed(VoiceChanger.FailureReason reason) {
            Context context = getApplicationContext();
            DataSetup dataSetup = (DataSetup) Feature.get("hostapp_feature_data_setup", context);
            if (dataSetup.isLanguageSelecting()) {
                return;
            }

            // The log shows the failure reason by its enum constant name.
            HostAppLog.d(LOG_TAG, "Language selector is onFailed :" + reason.name());
            // If failed, start the Agent Engine with previous character.
            startPluginEngineWithLanguage(getInstalledSpotCharacterWrapper());
        }
    };


    /**
     * @return the current {@link SpotCharacterWrapper} instance.
     */
    private SpotCharacterWrapper getInstalledSpotCharacterWrapper() {
        return CharacterSettingUtil.getInstalledSpotCharacterWrapper(getApplicationContext());
    }

    /**
     * Starts the Agent Engine.
     *
     * @param agent Agent information
     */
    private void startPluginEngineWithLanguage(SpotCharacterWrapper agent) {
        HostAppLog.d(LOG_TAG, "startPluginEngineWithLanguage");
        // The controller is looked up on every call. If no "egfw_client" feature is available, the
        // engine is silently left untouched, and stopPluginEngine below behaves the same way.
        EgfwClientController clientController = (EgfwClientController) Feature.get("egfw_client", this);
        if (clientController != null) {
            clientController.startPluginEngine(agent);
        }
    }

    /**
     * Stops the Agent Engine.
     */
    private void stopPluginEngine() {
        HostAppLog.d(LOG_TAG, "stopPluginEngine");
        EgfwClientController clientController = (EgfwClientController) Feature.get("egfw_client", this);
        if (clientController != null) {
            clientController.stopPluginEngine();
        }
    }
}
