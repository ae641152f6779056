package com.velnenor.hostapp.xea20.data.runner;

import android.content.Context;

import com.velnenor.agent.asset.common.data_install.data_install_executor.InstallState;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.data.DataCheckResult;
import com.velnenor.hostapp.xea20.data.DataCountDownLatch;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.data.DataSetupUtil;
import com.velnenor.hostapp.xea20.data.state.DataSetupState;
import com.velnenor.hostapp.xea20.data.state.DataSetupStateProvider;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.draratro.agent.client.install.check.ErrorSource;
import jp.co.draratro.agent.client.install.check.InstallCheckListener;
import jp.co.draratro.agent.client.install.check.InstallCheckResult;
import jp.co.draratro.agent.client.install.check.LanguageClientFactory;
import jp.co.draratro.agent.client.install.check.LanguageManager;

/**
 * {@link DataCheckRunner} is a class that is composed to implement
 * the data installation check using {@link LanguageManager},
 * and it is called to check the data installation state on demand.
 *
 * To use this class,
 * call {@link #collect()} method after
 * calling {@link #createDataChecker(SpotCharacterWrapper)} method.
 */
public class DataCheckRunner {

    private static final Class<DataCheckRunner> LOG_TAG = DataCheckRunner.class;

    /**
     * Not referenced in this class.
     */
    private static final int MAX_INDEX = 0;

    /**
     * Copy-on-write lets callbacks register or unregister while the listener is iterating them.
     */
    private final Set<DataCheckCallback> mDataCheckCallbacks = new CopyOnWriteArraySet<>();

    private final Context mContext;

    private LanguageManager mDataChecker;

    private SpotCharacterWrapper mSpotCharacterWrapper;

    private DataCheckResult mDataCheckResult;

    private DataCountDownLatch mDataCountDownLatch;

    private long mDownloadableArchivesTotalSize;

    /**
     * Constructor that creates data checking handler class.
     *
     * @param context context used to create the data checker.
     */
    public DataCheckRunner(final Context context) {
        mContext = context;
    }

    /**
     * Callback interface that checks data is installed.
     */
    public interface DataCheckCallback {

        /**
         * Reports that the data checking is completed.
         *
         * @param dataCheckResult of which data has been checked currently.
         */
        void onCompleted(DataCheckResult dataCheckResult);
    }

    /**
     * Results from the language client arrive here and wake the thread blocked in collect().
     */
    private class DataCheckerListenerImpl implements InstallCheckListener {

        @Override
        public void onCompleted(final InstallCheckResult result) {
            final InstallState installState
                    = result.getState();
            // A null state leaves the latch untouched, so collect() keeps waiting until stop()
            // aborts it.
            if (installState == null) {
                HostAppLog.w(LOG_TAG, "DataInstallState is null");
                return;
            }

            HostAppLog.d(LOG_TAG, "onCompleted :" + installState.toString());

            // The size is stored before the latch is released, so collect() callers see it once
            // they wake.
            setDownloadableArchivesTotalSize(result.getDownloadableArchivesTotalSize());
            mDataCheckResult = convertResultType(installState);
            // The latch is released before callbacks run, so collect() can return while callbacks
            // are still being notified.
            mDataCountDownLatch.countDown();
            if (mDataCheckResult == DataCheckResult.INSTALLED_NO_DOWNLOAD) {
                // Nothing is left to download, so the data update is stored as completed.
                DataSetupUtil.storeCompletedDataUpdateSetting(mContext);
                ((DataSetup) Feature.get("hostapp_feature_data_setup", mContext))
                        .setDownloadableArchivesTotalSize(0L);
            }
            for (final DataCheckCallback callback : mDataCheckCallbacks) {
                // The result can be nulled by a concurrent stop(); callbacks are then skipped.
                if (mDataCheckResult == null) {
                    continue;
                }
                callback.onCompleted(mDataCheckResult);
            }
        }

        @Override
        public void onFailed(ErrorSource errorSource) {

            final ErrorSource.ErrorKind errorKind = errorSource.getError();

            HostAppLog.d(LOG_TAG, "onFailed :" + errorKind.toString());

            // onFailed does not count the latch down; stop() below aborts it instead, which wakes
            // collect() with a null result.
            mDataCheckResult = convertResultType(errorKind);
            for (final DataCheckCallback callback : mDataCheckCallbacks) {
                if (mDataCheckResult == null) {
                    continue;
                }
                callback.onCompleted(mDataCheckResult);
            }
            stop();
        }

    }

    /**
     * Closes data checking handler class.
     */
    private void closeDataChecker() {
        // Also safe to call repeatedly, since the field is cleared after the first close.
        if (mDataChecker == null) {
            return;
        }

        try {
            mDataChecker.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in DataChecker");
        } finally {
            // Cleared even if close fails, so a later createDataChecker call is needed before
            // checking again.
            mDataChecker = null;
        }
    }

    /**
     * Maps the library state one to one onto DataCheckResult; unlisted states become UNKNOWN.
     */
    private DataCheckResult convertResultType(
            final InstallState state) {

        DataCheckResult result;

        switch (state) {
            case NOT_INSTALLED_NO_DOWNLOAD:
                result = DataCheckResult.NOT_INSTALLED_NO_DOWNLOAD;
                break;
            case NOT_INSTALLED_MUST_DOWNLOAD:
                result = DataCheckResult.NOT_INSTALLED_MUST_DOWNLOAD;
                break;
            case NOT_INSTALLED_MUST_UPDATE:
                result = DataCheckResult.NOT_INSTALLED_MUST_UPDATE;
                break;
            case INSTALLED_MUST_DOWNLOAD:
                result = DataCheckResult.INSTALLED_MUST_DOWNLOAD;
                break;
            case INSTALLED_MUST_UPDATE:
                result = DataCheckResult.INSTALLED_MUST_UPDATE;
                break;
            case INSTALLED_CAN_DOWNLOAD:
                result = DataCheckResult.INSTALLED_CAN_DOWNLOAD;
                break;
            case INSTALLED_CAN_UPDATE:
                result = DataCheckResult.INSTALLED_CAN_UPDATE;
                break;
            case INSTALLED_NO_DOWNLOAD:
                result = DataCheckResult.INSTALLED_NO_DOWNLOAD;
                break;
                default:
                result = DataCheckResult.UNKNOWN;
                break;
        }
        return result;
    }
    /**
     * Only three error kinds have their own result; all others become UNKNOWN.
     */
    private DataCheckResult convertResultType(
            final ErrorSource.ErrorKind errorKind) {
        DataCheckResult result;
        switch (errorKind) {
            case UNSUPPORTED_LANGUAGE:
                result = DataCheckResult.UNSUPPORTED_LANGUAGE;
                break;
            case NETWORK_ACCESS:
                result = DataCheckResult.NETWORK_ACCESS;
                break;
            case BUSY:
                result = DataCheckResult.BUSY;
                break;
                default:
                result = DataCheckResult.UNKNOWN;
                break;
        }
        return result;
    }

    /**
     * Sets data check listener, makes data check handler
     * and sets {@link SpotCharacterWrapper} metadata.
     *
     * @param spotCharacterWrapper corresponding to required language contents.
     */
    public void createDataChecker(
            final SpotCharacterWrapper spotCharacterWrapper) {
        HostAppLog.d(LOG_TAG, "createDataChecker");
        mSpotCharacterWrapper = spotCharacterWrapper;
        final InstallCheckListener listener = new DataCheckerListenerImpl();
        // Each call replaces the previous client without closing it.
        mDataChecker = LanguageClientFactory.createClient(mContext, listener);
    }

    /**
     * Unregisters the data checking callback.
     *
     * @param dataCheckCallback data check callback.
     */
    public void unregisterDataCheckCallback(final DataCheckCallback dataCheckCallback) {
        mDataCheckCallbacks.remove(dataCheckCallback);
    }

    /**
     * Registers the data checking callback.
     *
     * @param dataCheckCallback data check callback.
     */
    public void registerDataCheckCallback(final DataCheckCallback dataCheckCallback) {
        mDataCheckCallbacks.add(dataCheckCallback);
    }

    /**
     * Gets the current state. Waits for the completion of checking archive.
     *
     * @return result of data checking
     */
    public DataCheckResult collect() {
        HostAppLog.d(LOG_TAG, "collect");
        // A new latch per call; collect() blocks the calling thread until a result, failure or
        // abort.
        mDataCountDownLatch = new DataCountDownLatch(1);
        // If the wrapper or the checker is missing, no check starts and nothing counts the latch
        // down, so await() blocks until stop() aborts it.
        startCheck();
        try {
            mDataCountDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and returns whatever result is stored, possibly
            // null or stale.
            HostAppLog.e(LOG_TAG, "collect:", e);
        } finally {
            closeDataChecker();
            HostAppLog.d(LOG_TAG, "Completed that collect data");
        }
        // Null after a cancel or a failure, since stop() clears the result.
        return mDataCheckResult;
    }

    /**
     * Starts checking archive of language data.
     */
    private void startCheck() {
        if (mSpotCharacterWrapper == null) {
            HostAppLog.e(LOG_TAG, "SpotCharacterWrapper is not set");
            return;
        }
        if (mDataChecker == null) {
            HostAppLog.e(LOG_TAG, "DataChecker is not created");
            return;
        }
        HostAppLog.d(LOG_TAG, "DataChecker.start : ArchiveBaseName=[%1s]",
                mSpotCharacterWrapper.getArchiveBaseName());
        mDataChecker.startDownload(mSpotCharacterWrapper.getSpotCharacter());
    }

    /**
     * Gets the TTS version of the given language contents.
     * Returns 0 if the voice assistant setup is not completed.
     *
     * @param spotCharacterWrapper corresponding to required language contents.
     * @return TTS version reported by the data checker.
     */
    public synchronized long getTtsVersion(SpotCharacterWrapper spotCharacterWrapper) {
        // Returns 0 before voice assistant setup has progressed to completion, without creating a
        // client.
        if (!new TutorialSettingsManager(mContext).isVoiceAssistantSetupProgressCompleted()) {
            return 0;
        }
        // The no-op listener is enough because getProgress is read synchronously.
        final InstallCheckListener listener = new InstallCheckListener() {
            @Override
            public void onCompleted(final InstallCheckResult result) {
            }

            @Override
            public void onFailed(ErrorSource errorSource) {
            }
        };
        LanguageManager manager
                = LanguageClientFactory.createClient(mContext, listener);
        long ttsProgress = manager.getProgress(spotCharacterWrapper.getSpotCharacter());
        HostAppLog.d(LOG_TAG, "getTtsVersion [%d]", ttsProgress);
        try {
            manager.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in DataChecker");
        }
        return ttsProgress;
    }

    /**
     * Checks whether the installed configuration of the given language contents is available.
     * Returns true if the voice assistant setup is not completed.
     *
     * @param spotCharacterWrapper corresponding to required language contents.
     * @return true if the installed configuration is available, otherwise false.
     */
    public synchronized boolean isInstalledConfigAvailable(SpotCharacterWrapper spotCharacterWrapper) {
        // Before setup completion this reports true, treating the configuration as available.
        if (!new TutorialSettingsManager(mContext).isVoiceAssistantSetupProgressCompleted()) {
            return true;
        }
        final InstallCheckListener listener = new InstallCheckListener() {
            @Override
            public void onCompleted(final InstallCheckResult result) {
            }

                @Override
                public void onFailed(ErrorSource errorSource) {

            }

        };
        LanguageManager manager
                = LanguageClientFactory.createClient(mContext, listener);
        boolean isAvailable = manager.isAvailable(spotCharacterWrapper.getSpotCharacter());
        HostAppLog.d(LOG_TAG, "isInstalledConfigAvailable [%s]", isAvailable);
        try {
            manager.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in DataChecker");
        }
        return isAvailable;
    }

    /**
     * Cancels the current running checking archive.
     */
    public void stop() {
        HostAppLog.d(LOG_TAG, "DataChecker.stop");

        // The state becomes STOPPING even when no checker exists.
        DataSetupStateProvider.getInstance().setState(DataSetupState.STOPPING);
        if (mDataChecker == null) {
            return;
        }
        mDataChecker.stop();

        // Clears the result of the cancelled check.
        mDataCheckResult = null;
        // No latch exists yet if stop() runs with a checker created but before collect()
        // has made a latch.
        if (mDataCountDownLatch != null) {
            mDataCountDownLatch.abort();
        }
    }

    public synchronized void setDownloadableArchivesTotalSize(final long downloadableArchivesTotalSize) {
        mDownloadableArchivesTotalSize = downloadableArchivesTotalSize;
    }

    public synchronized long getDownloadableArchivesTotalSize() {
        // The size comes from the last completed check; it stays 0 until a check reports one.
        HostAppLog.d(LOG_TAG, "Total data size[%d byte]", mDownloadableArchivesTotalSize);
        return mDownloadableArchivesTotalSize;
    }
}
