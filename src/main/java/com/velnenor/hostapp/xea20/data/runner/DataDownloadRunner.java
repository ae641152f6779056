package com.velnenor.hostapp.xea20.data.runner;

import android.content.Context;

import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.data.DataCountDownLatch;
import com.velnenor.hostapp.xea20.data.state.DataSetupState;
import com.velnenor.hostapp.xea20.data.state.DataSetupStateProvider;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.draratro.agent.client.install.session.InstallSession;
import jp.co.draratro.agent.client.install.session.SessionFactory;

/**
 * {@link DataDownloadRunner} is a class to implement Data download
 * by using {@link InstallSession}.
 * This class is called to download data on demand.
 * <p>
 * To use this class,
 * call {@link #start()} method after
 * calling {@link #createDataDownloader(SpotCharacterWrapper)} method.
 */
public class DataDownloadRunner {

    private static final Class<DataDownloadRunner> LOG_TAG = DataDownloadRunner.class;

    /**
     * Copy-on-write lets callbacks change the set during listener iteration.
     */
    private final Set<DataDownloadCallback> mDataDownloadCallbacks = new CopyOnWriteArraySet<>();

    private final Context mContext;

    private DataCountDownLatch mDataCountDownLatch;

    private SpotCharacterWrapper mSpotCharacterWrapper;

    private InstallSession mDownloader;

    /**
     * Constructor to create data download handler class.
     *
     * @param mContext context used to create the downloader.
     */
    public DataDownloadRunner(final Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the SpotCharacterWrapper, sets the download listener and creates the downloader.
     *
     * @param spotCharacterWrapper metadata.
     */
    public void createDataDownloader(
            final SpotCharacterWrapper spotCharacterWrapper) {

        HostAppLog.d(LOG_TAG, "createDataDownloader");
        mSpotCharacterWrapper = spotCharacterWrapper;
        final InstallSession.Listener downloaderListener =
                new InstallSession.Listener() {
                    @Override
                    public void onCompleted() {

                        HostAppLog.d(LOG_TAG, "Data download is completed");
                        // The latch is released before callbacks run, so start() may return while
                        // callbacks are still being notified.
                        mDataCountDownLatch.countDown();
                        for (final DataDownloadCallback callback : mDataDownloadCallbacks) {
                            callback.onCompleted();
                        }
                    }

                    @Override
                    public void onProgress(final int rate) {
                        HostAppLog.d(LOG_TAG, "Data download is in progress [%d]", rate);
                        for (final DataDownloadCallback callback : mDataDownloadCallbacks) {
                            callback.onProgress(rate);
                        }
                    }

                    @Override
                    public void onFailed(final InstallSession.FailureReason reason) {
                        HostAppLog.e(
                                LOG_TAG, "Data download is failed :" + reason.name());
                        for (final DataDownloadCallback callback : mDataDownloadCallbacks) {
                            callback.onFailed(reason);
                        }
                        stop();
                    }
                };
        // Replaces any earlier session without closing it.
        mDownloader = SessionFactory.createSession(mContext,downloaderListener);
    }

    /**
     * Unregisters data download callback.
     *
     * @param dataDownloadCallback data download callback.
     */
    public void unregisterDataDownloadCallback(
            final DataDownloadCallback dataDownloadCallback) {

        mDataDownloadCallbacks.remove(dataDownloadCallback);
    }

    /**
     * Starts data download and waits for its completion.
     *
     * In case of errors, callbacks are notified in {@link DataDownloadCallback}.
     */
    public void start() {

        // start() blocks the caller until completion, failure or stop().
        mDataCountDownLatch = new DataCountDownLatch(1);
        // If the wrapper or the downloader is missing, nothing releases the latch, and start()
        // waits until stop() aborts it.
        startDownload();
        try {
            mDataCountDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait and still closes the session in the finally block.
            e.printStackTrace();
        } finally {
            closeDataDownloader();
            HostAppLog.d(LOG_TAG, "Completed that handle to download data");
        }
    }

    /**
     * Starts downloading archive of language data.
     */
    private void startDownload() {

        if (mSpotCharacterWrapper == null) {
            HostAppLog.e(LOG_TAG, "SpotCharacterWrapper is not set");
            return;
        }
        if (mDownloader == null) {
            HostAppLog.e(LOG_TAG, "DataDownloader is not created");
            return;
        }
        HostAppLog.d(LOG_TAG, "Downloader.start : ArchiveBaseName[%s]",
                mSpotCharacterWrapper.getArchiveBaseName());
        mDownloader.start(mSpotCharacterWrapper.getSpotCharacter());
    }

    /**
     * Stops the data download handler.
     */
    public void stop() {
        HostAppLog.d(LOG_TAG, "Downloader.stop");
        // With no session, the state goes straight to OFF; otherwise it goes to STOPPING and
        // leaves reaching OFF to other code.
        if (mDownloader == null) {
            DataSetupStateProvider.getInstance().setState(DataSetupState.OFF);
            if (mDataCountDownLatch != null) {
                mDataCountDownLatch.abort();
            }
            return;
        }
        DataSetupStateProvider.getInstance().setState(DataSetupState.STOPPING);

        mDownloader.stop();
        // The latch is still null if stop() precedes any start().
        if (mDataCountDownLatch != null) {
            mDataCountDownLatch.abort();
        }
    }

    private void closeDataDownloader() {
        if (mDownloader == null) {
            return;
        }

        try {
            mDownloader.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in DataDownloader");
        } finally {
            // Cleared even on a failed close, so a new createDataDownloader call is required
            // before another start().
            mDownloader = null;
        }
    }

    /**
     * Callback interface that notifies DataDownload completion, progress and failure.
     */
    public interface DataDownloadCallback {

        /**
         * Notifies DataDownload is completed.
         */
        void onCompleted();

        /**
         * A progress notification of ongoing DataDownloader.
         *
         * @param progressValue the progress value of DataDownloader ongoing.
         */
        void onProgress(int progressValue);

        /**
         * Notifies that the data download has failed.
         *
         * @param failureReason reason of the failure.
         */
        void onFailed(InstallSession.FailureReason failureReason);
    }

    /**
     * Registers data download callback.
     *
     * @param dataDownloadCallback data download callback.
     */
    public void registerDataDownloadCallback(
            final DataDownloadCallback dataDownloadCallback) {

        mDataDownloadCallbacks.add(dataDownloadCallback);
    }
}
