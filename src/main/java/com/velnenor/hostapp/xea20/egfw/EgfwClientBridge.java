/*
 * Links DataSetup events to the plugin controller. enable() registers three callbacks. It then
 * starts and binds the plugin activation service, unless an archive removal is requested or a data
 * update is pending. Later, a finished data check or language selection either stops the plugin
 * engine or goes through enablePluginActivationService. That method starts the service on its
 * first use and restarts the engine with the chosen language after that. A removal request stops
 * the engine and sends a fallback-language command. mIsEnabled records whether the service is
 * started and bound, so start/bind and unbind/stop each run once per cycle.
 */
package com.velnenor.hostapp.xea20.egfw;

import android.content.Context;

import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.data.DataCheckResult;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.DataSetupUtil;
import com.velnenor.hostapp.xea20.data.LanguageSetup;
import com.velnenor.hostapp.xea20.data.command.DataSetupCommand;
import com.velnenor.hostapp.xea20.data.command.DataSetupReceiver;
import com.velnenor.hostapp.xea20.data.runner.DataCheckRunner;
import com.velnenor.hostapp.xea20.data.runner.LanguageSelectRunner;

import jp.co.draratro.agent.client.model.voice.VoiceRemoveUtil;
import jp.co.draratro.agent.client.model.voice.VoiceRemoveUtil.RemoveState;
import jp.co.draratro.agent.client.voice.VoiceChanger;

public class EgfwClientBridge implements AccessoryFeatureBridge {
    private static final Class<LanguageSetup> LOG_TAG = LanguageSetup.class;

    private final Context mContext;
    private final DataSetup mDataSetup;
    private final EgfwClientController mEgfwClientController;
    /**
     * This is set only after the service is both started and bound, and is cleared in disable()
     * after it is unbound and stopped.
     */
    private boolean mIsEnabled;
    private final DataCheckRunner.DataCheckCallback mDataCheckCallback
            = new DataCheckRunner.DataCheckCallback() {
        @Override
        public void onCompleted(DataCheckResult result) {
            // The engine is stopped when a pending update meets any result other than
            // INSTALLED_NO_DOWNLOAD. In every other case, the installed character goes to
            // enablePluginActivationService.
            if (result != DataCheckResult.INSTALLED_NO_DOWNLOAD &&
                    DataSetupUtil.shouldUpdateData(mContext)) {
                mEgfwClientController.stopPluginEngine();
            } else {
                enablePluginActivationService(
                        CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext));
            }
        }
    };

    private final LanguageSelectRunner.LanguageSelectCallback mLanguageSelectCallback
            = new LanguageSelectRunner.LanguageSelectCallback() {

        @Override
        public void onStarted(SpotCharacterWrapper selectingLanguage) {
        }

        @Override
        public void onCompleted(SpotCharacterWrapper selectedLanguage) {
            HostAppLog.d(LOG_TAG, "Language selector is completed:" +
                    selectedLanguage.getArchiveBaseName());
            if (selectedLanguage.isBuiltInLanguage(null)) {
                mDataSetup.setArchiveRemoveState(RemoveState.REMOVE_REQUEST, RemoveState.REMOVE_READY);
            }

            // While an update is pending, the selection is not stored and the engine is left as it
            // is.
            if (DataSetupUtil.shouldUpdateData(mContext)) {
                return;
            }

            // The chosen archive base name is stored before the service or engine is started with
            // that language.
            CharacterSettingUtil.setInstalledArchiveBaseName(mContext,
                    selectedLanguage.getArchiveBaseName());
            enablePluginActivationService(selectedLanguage);
        }

        @Override
        public void onFailed(VoiceChanger.FailureReason failureReason) {
        }

        @Override
        public void onAborted() {
        }
    };

    private VoiceRemoveUtil.RemoveStateListener mRemoveStateListener
            = new VoiceRemoveUtil.RemoveStateListener() {

        @Override
        public void onChange(RemoveState newState) {
            // Other remove states are ignored.
            if (newState == RemoveState.REMOVE_REQUEST) {
                selectFallbackLanguage();
            }
        }
    };

    public EgfwClientBridge(Context context, DataSetup dataSetup,
            EgfwClientController egfwClientController) {
        mContext = context;
        mDataSetup = dataSetup;
        mEgfwClientController = egfwClientController;
    }

    private void enablePluginActivationService(SpotCharacterWrapper selectedLanguage) {
        HostAppLog.d(LOG_TAG, "enablePluginActivationService");
        // On the first call, only the service is started and bound, and selectedLanguage is not
        // used. Later calls restart the engine with that language.
        if (!mIsEnabled) {
            mEgfwClientController.startPluginActivationService();
            mEgfwClientController.bindPluginActivationService();
            mIsEnabled = true;
        } else {
            HostAppLog.d(LOG_TAG, "enablePluginActivationService startPluginEngine:" +
                    selectedLanguage.getArchiveBaseName());
            mEgfwClientController.startPluginEngine(selectedLanguage);
        }
    }

    private void selectFallbackLanguage() {
        HostAppLog.d(LOG_TAG, "selectFallbackLanguage");
        // The engine is stopped before the fallback-language command is sent.
        mEgfwClientController.stopPluginEngine();
        DataSetupReceiver.getInstance(mContext).action(DataSetupCommand.SELECT_FALLBACK_LANGUAGE);
    }

    @Override
    public void disable() {
        // Unregistering runs before the mIsEnabled check, so callbacks are detached even if the
        // service was never started.
        mDataSetup.unregisterDataCheckCallback(mDataCheckCallback);
        mDataSetup.unregisterLanguageSelectCallback(mLanguageSelectCallback);
        mDataSetup.unregisterRemoveStateListener(mRemoveStateListener);

        if (!mIsEnabled) {
            return;
        }

        // The service is unbound before it is stopped, which reverses the start-then-bind order in
        // enable().
        mEgfwClientController.unbindPluginActivationService();
        mEgfwClientController.stopPluginActivationService();
        mIsEnabled = false;
    }

    @Override
    public void enable() {
        // Registering runs before the early return, so callbacks are attached even when the
        // service is already running.
        mDataSetup.registerDataCheckCallback(mDataCheckCallback);
        mDataSetup.registerLanguageSelectCallback(mLanguageSelectCallback);
        mDataSetup.registerRemoveStateListener(mRemoveStateListener);

        if (mIsEnabled) {
            return;
        }

        // A pending removal request takes the fallback path and leaves mIsEnabled false. A later
        // callback that reaches enablePluginActivationService then starts the service.
        if (mDataSetup.getArchiveRemoveState() == RemoveState.REMOVE_REQUEST) {
            selectFallbackLanguage();
            return;
        }

        // While an update is pending, nothing starts here. The service can start only once a
        // callback reaches enablePluginActivationService.
        if (!DataSetupUtil.shouldUpdateData(mContext)) {
            mEgfwClientController.startPluginActivationService();
            mEgfwClientController.bindPluginActivationService();
            mIsEnabled = true;
        }
    }

}
