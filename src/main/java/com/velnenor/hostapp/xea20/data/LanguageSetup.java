/*
 * Runs a three-stage language change for the voice agent: a download session, then a data install,
 * then a voice change, each started with a character built from the chosen language's archive base
 * name. startLanguageSetupProcess stops the plugin engine and opens the first stage, and each
 * stage's completion callback creates and starts the next stage and closes its own, so in the
 * usual run only the stage in progress holds a live object. A failure in any stage reports a
 * DataErrorType to the LanguageSetupListener and restarts the plugin engine with the installed
 * character. Full success restarts it with the newly chosen character and schedules the background
 * data setup job. The listener must be set before starting, because the callbacks call it without
 * a null check.
 */
package com.velnenor.hostapp.xea20.data;

import android.content.Context;

import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.activities.TutorialActivity;
import com.velnenor.hostapp.xea20.audioprompt.LocaleUtil;
import com.velnenor.hostapp.xea20.service.DataSetupJobService;

import java.io.IOException;

import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.datainstall.DataInstaller;
import jp.co.draratro.agent.client.datainstall.DataInstallerFactory;
import jp.co.draratro.agent.client.install.session.InstallSession;
import jp.co.draratro.agent.client.install.session.SessionFactory;
import jp.co.draratro.agent.client.voice.VoiceChanger;
import jp.co.draratro.agent.client.voice.VoiceChangerFactory;

public class LanguageSetup {

    private static final Class<LanguageSetup> LOG_TAG = LanguageSetup.class;

    private final Context mContext;
    private final EgfwClientController mEgfwClientController;
    /**
     * Non-null from its creation in startLanguageSetupProcess until closeDataDownloader;
     * stopLanguageSetupProcess reads it to tell whether setup is still in an early stage.
     */
    private InstallSession mDataDownloader;
    private DataInstaller mDataUpdater;
    private VoiceChanger mLanguageSelector;
    /**
     * Set in startLanguageSetupProcess and read again by the download and install callbacks, so
     * every stage rebuilds the same character from one archive base name.
     */
    private SpotCharacterWrapper.BuiltInLanguage mBuiltInLanguage;
    /**
     * Holds only the download session's latest onProgress value; the later stages never update it,
     * and it is not reset between runs.
     */
    private int mProgressLevel;
    /**
     * Set to true only when the voice change completes; setCompletedLanguageSetup is the only way
     * to clear it.
     */
    private boolean mIsCompletedLanguageSetup;

    /**
     * This class controller the super data setup
     *
     * @param context context
     */
    public LanguageSetup(Context context) {
        mContext = context;
        // This engine is stopped when setup begins and restarted when a stage fails or aborts, or
        // when the whole setup completes.
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", mContext);
    }

    /**
     * This listener receives {@code InstallSession} callback
     */
    private final InstallSession.Listener mDataDownloaderListener = new InstallSession.Listener() {

        @Override
        public void onCompleted() {
            HostAppLog.d(LOG_TAG, "Data downloader is completed");
            // The installer is created before the language check but is started only when a
            // language has been chosen.
            mDataUpdater = DataInstallerFactory.create(mContext, mDataUpdaterListener);
            if (mBuiltInLanguage != null) {
                String archiveBaseName = mBuiltInLanguage.getArchiveBaseName();
                AgentCharacter agentCharaocter = new SpotCharacterWrapper(
                        mContext, archiveBaseName).getSpotCharacter();
                mDataUpdater.start(agentCharaocter);
                // Closing here clears mDataDownloader, so stopLanguageSetupProcess then treats the
                // installer as the only active stage.
                closeDataDownloader();
            }
        }

        @Override
        public void onFailed(InstallSession.FailureReason failureReason) {
            HostAppLog.e(LOG_TAG, "Data downloader is failed :" + failureReason.name());
            // The listener is told first, then the session is released, then the engine that was
            // stopped at the start is brought back with the already installed character.
            mLanguageSetupListener.onFailed(convertErrorType(failureReason));
            closeDataDownloader();
            mEgfwClientController.startPluginEngine(
                    CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext));
        }

        @Override
        public void onProgress(int progress) {
            HostAppLog.d(LOG_TAG, "Data downloader progress:" + progress);
            mProgressLevel = progress;
            mLanguageSetupListener.onProgressed();
        }

    };

    /**
     * This listener receives {@code DataUpdater} callback
     */
    private final DataInstaller.Listener mDataUpdaterListener = new DataInstaller.Listener() {

        @Override
        public void onCompleted() {
            HostAppLog.d(LOG_TAG, "Data updater is completed");
            // Third stage: the voice change receives the same character that the download and
            // install stages used.
            mLanguageSelector = VoiceChangerFactory.create(mContext, mLanguageSelectorListener);
            String archiveBaseName = mBuiltInLanguage.getArchiveBaseName();
            AgentCharacter agentCharaocter = new SpotCharacterWrapper(
                    mContext, archiveBaseName).getSpotCharacter();
            mLanguageSelector.start(agentCharaocter);
            closeDataUpdater();
        }

        @Override
        public void onFailed(DataInstaller.FailureReason failureReason) {
            HostAppLog.e(LOG_TAG, "Data updater is failed :" + failureReason.name());
            mLanguageSetupListener.onFailed(convertErrorType(failureReason));
            closeDataUpdater();
            mEgfwClientController.startPluginEngine(
                    CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext));
        }

    };

    /**
     * This listener receives {@code LanguageSelector} callback
     */
    private final VoiceChanger.Listener mLanguageSelectorListener = new VoiceChanger.Listener() {

        @Override
        public void onAborted() {
            HostAppLog.d(LOG_TAG, "Language selector is onAborted:");
            // An abort closes the changer and restarts the engine with the installed character,
            // but unlike onFailed it does not notify the listener.
            closeLanguageSelector();
            mEgfwClientController.startPluginEngine(
                    CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext));
        }

        @Override
        public void onCompleted(AgentCharacter agentCharacter) {
            HostAppLog.d(LOG_TAG,
                    "Language selector is completed:" + agentCharacter.getArchiveBaseName());
            // The flag is set before the listener is notified, so the listener's onCompleted
            // already sees isCompletedLanguageSetup as true.
            mIsCompletedLanguageSetup = true;
            mLanguageSetupListener.onCompleted();
            closeLanguageSelector();
            // The engine restarts with the character the changer reports, not with the previously
            // installed one.
            SpotCharacterWrapper wrapper = new SpotCharacterWrapper(mContext,
                    agentCharacter);
            mEgfwClientController.startPluginEngine(wrapper);
            // Schedule the background data setup job.
            DataSetupJobService.schedule(mContext);
        }

        @Override
        public void onFailed(VoiceChanger.FailureReason failureReason) {
            HostAppLog.e(LOG_TAG, "Language selector is onFailed :" + failureReason.name());
            mLanguageSetupListener.onFailed(convertErrorType(failureReason));
            closeLanguageSelector();
            mEgfwClientController.startPluginEngine(
                    CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext));
        }

        @Override
        public void onStarted(AgentCharacter agentCharacter) {
            HostAppLog.d(LOG_TAG,
                    "Language selector is started:" + agentCharacter.getArchiveBaseName());
        }

    };


    private LanguageSetupListener mLanguageSetupListener;

    /**
     * Maps download-session reasons to DataErrorType by matching names. For example,
     * NETWORK_ACCESS stays NETWORK_ACCESS, and any reason without a case falls through to UNKNOWN.
     */
    private DataErrorType convertErrorType(InstallSession.FailureReason failureReason) {
        DataErrorType errorType;
        switch (failureReason) {
            case UNSUPPORTED_LANGUAGE:
                errorType = DataErrorType.UNSUPPORTED_LANGUAGE;
                break;
            case DATA_MISSING:
                errorType = DataErrorType.DATA_MISSING;
                break;
            case STORAGE_FULL:
                errorType = DataErrorType.STORAGE_FULL;
                break;
            case NETWORK_ACCESS:
                errorType = DataErrorType.NETWORK_ACCESS;
                break;
            case BUSY:
                errorType = DataErrorType.BUSY;
                break;
            default:
                errorType = DataErrorType.UNKNOWN;
        }
        return errorType;
    }

    /**
     * Same mapping for the installer, but with no NETWORK_ACCESS case; only the four listed
     * reasons keep a specific type.
     */
    private DataErrorType convertErrorType(DataInstaller.FailureReason failureReason) {
        DataErrorType errorType;
        switch (failureReason) {
            case UNSUPPORTED_LANGUAGE:
                errorType = DataErrorType.UNSUPPORTED_LANGUAGE;
                break;
            case DATA_MISSING:
                errorType = DataErrorType.DATA_MISSING;
                break;
            case STORAGE_FULL:
                errorType = DataErrorType.STORAGE_FULL;
                break;
            case BUSY:
                errorType = DataErrorType.BUSY;
                break;
            default:
                errorType = DataErrorType.UNKNOWN;
        }
        return errorType;
    }

    /**
     * For the voice changer, only UNSUPPORTED_LANGUAGE, DATA_MISSING and GOOGLE_TTS_NOT_AVAILABLE
     * keep a specific type; anything else becomes UNKNOWN.
     */
    private DataErrorType convertErrorType(VoiceChanger.FailureReason failureReason) {
        DataErrorType errorType;
        switch (failureReason) {
            case UNSUPPORTED_LANGUAGE:
                errorType = DataErrorType.UNSUPPORTED_LANGUAGE;
                break;
            case DATA_MISSING:
                errorType = DataErrorType.DATA_MISSING;
                break;
            case GOOGLE_TTS_NOT_AVAILABLE:
                errorType = DataErrorType.GOOGLE_TTS_NOT_AVAILABLE;
                break;
            default:
                errorType = DataErrorType.UNKNOWN;
        }
        return errorType;
    }



    /**
     * to close dataDownloader
     */
    public void closeDataDownloader() {
        // A null field means the session was never opened or is already closed, so repeated calls
        // do nothing.
        if (mDataDownloader == null) {
            return;
        }

        try {
            mDataDownloader.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in DataDownloader");
        } finally {
            // The field is cleared in finally, so even a close that throws IOException leaves it
            // null, and stopLanguageSetupProcess no longer counts this stage as active.
            mDataDownloader = null;
        }
    }

    /**
     * to close dataUpdater
     */
    public void closeDataUpdater() {
        // Follows the closeDataDownloader pattern: nothing happens on null, an IOException is only
        // logged, and the field is cleared in finally.
        if (mDataUpdater == null) {
            return;
        }

        try {
            mDataUpdater.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in DataUpdater");
        } finally {
            mDataUpdater = null;
        }
    }

    /**
     * to close languageSelector
     */
    public void closeLanguageSelector() {
        // Clearing mLanguageSelector here matters to stopLanguageSetupProcess, which skips its own
        // engine restart while a changer is still open.
        if (mLanguageSelector == null) {
            return;
        }

        try {
            mLanguageSelector.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in LanguageSelector");
        } finally {
            mLanguageSelector = null;
        }
    }

    /**
     * to get the progress level
     */
    public int getProgressLevel() {
        // Returns zero until the download session reports progress, and afterwards keeps the last
        // value reported.
        return mProgressLevel;
    }

    public boolean isCompletedLanguageSetup() {
        return mIsCompletedLanguageSetup;
    }

    public void setCompletedLanguageSetup(boolean completed) {
        mIsCompletedLanguageSetup = completed;
    }

    /**
     * to set listener
     *
     * @param listener listener
     */
    public void setListener(LanguageSetupListener listener) {
        mLanguageSetupListener = listener;

    }

    /**
     * start process to update voice.
     */
    public void startLanguageSetupProcess() {
        // The context must be a TutorialActivity, or this cast throws ClassCastException; the
        // chosen language comes from the "select_language" extra on its launch intent.
        String selectLanguageText = ((TutorialActivity) mContext).getIntent()
                .getStringExtra("select_language");
        HostAppLog.d(LOG_TAG, "Select language text is " + selectLanguageText);
        // With no selection nothing starts, and the plugin engine is left running.
        if (selectLanguageText == null) {
            return;
        }

        // From here on the engine stays stopped until a stage fails or aborts, or the voice change
        // completes.
        mEgfwClientController.stopPluginEngine();
        mBuiltInLanguage = LocaleUtil.getOldLanguageByString(
                mContext,
                selectLanguageText);

        mDataDownloader = SessionFactory.createSession(mContext, mDataDownloaderListener);
        String archiveBaseName = mBuiltInLanguage.getArchiveBaseName();
        AgentCharacter agentCharaocter = new SpotCharacterWrapper(
                mContext, archiveBaseName).getSpotCharacter();
        mDataDownloader.start(agentCharaocter);
    }

    public void stopLanguageSetupProcess() {
        // Both flags are read before any stop call, so the decision reflects the state on entry.
        // For example, with a live downloader and no changer open, true & true restarts the engine
        // below. If a changer is open, the restart is skipped and left to the changer's callbacks.
        // On these side-effect-free booleans, | and & give the same results as || and &&.
        boolean isSetupProgress = (mDataDownloader != null) | (mDataUpdater != null);
        boolean isVoiceChange = mLanguageSelector == null;
        // Each active stage is only stopped here; its field is not closed or cleared, so the close
        // methods still apply afterwards.
        if ( mDataDownloader != null) {
            mDataDownloader.stop();
        }
        if ( mDataUpdater != null) {
            mDataUpdater.stop();
        }
        if ( mLanguageSelector != null) {
            mLanguageSelector.stop();
        }
        if (isSetupProgress & isVoiceChange) {
            // Setup was stopped before language selection started, so restart the plugin engine
            mEgfwClientController.startPluginEngine(
                    CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext));
        }
    }
}
