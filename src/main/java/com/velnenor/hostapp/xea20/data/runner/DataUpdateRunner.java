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

import jp.co.draratro.agent.client.datainstall.DataInstaller;
import jp.co.draratro.agent.client.datainstall.DataInstallerFactory;

/**
 * {@link DataUpdateRunner} is a class implemented by using {@link DataInstaller}.
 * This class is called to update data on demand.
 * <p>
 * To use this class,
 * call {@link #start()} method after
 * calling {@link #createDataUpdater(SpotCharacterWrapper)} method.
 */
public class DataUpdateRunner {

    private static final Class<DataUpdateRunner> LOG_TAG = DataUpdateRunner.class;

    private final Context mContext;

    private final Set<DataUpdateCallback> mDataUpdateCallbacks = new CopyOnWriteArraySet<>();

    private DataCountDownLatch mDataCountDownLatch;

    private SpotCharacterWrapper mSpotCharacterWrapper;

    private DataInstaller mUpdater;

    public DataUpdateRunner(final Context context) {
        this.mContext = context;
    }

    /**
     * Sets data listener and creates handler that updates data.
     *
     * @param spotCharacterWrapper metadata that has contained information about language.
     */
    public void createDataUpdater(SpotCharacterWrapper spotCharacterWrapper) {

        HostAppLog.d(LOG_TAG, "createDataUpdater");

        mSpotCharacterWrapper = spotCharacterWrapper;
        final DataInstaller.Listener dataUpdaterListener =
                new DataInstaller.Listener() {

                    @Override
                    public void onCompleted() {
                        HostAppLog.d(LOG_TAG, "Data updater is completed");

                        // The latch is released before callbacks run, so start() may return while
                        // callbacks still run.
                        mDataCountDownLatch.countDown();

                        for (final DataUpdateCallback callback : mDataUpdateCallbacks) {
                            callback.onCompleted();
                        }
                    }

                    @Override
                    public void onFailed(
                            final DataInstaller.FailureReason reason) {

                        HostAppLog.e(LOG_TAG, "Data updater is failed :" + reason.name());

                        for (final DataUpdateCallback callback : mDataUpdateCallbacks) {
                            callback.onFailed(reason);
                        }
                        // Failure aborts the latch through stop() rather than counting it down.
                        stop();
                    }
                };
        // Replaces any earlier installer without closing it.
        mUpdater = DataInstallerFactory.create(mContext, dataUpdaterListener);
    }

    /**
     * Unregisters data update callback.
     *
     * @param dataUpdateCallback data update callback.
     */
    public void unregisterDataUpdateCallback(
            final DataUpdateCallback dataUpdateCallback) {
        mDataUpdateCallbacks.remove(dataUpdateCallback);
    }

    /**
     * Starts data update and waits for its completion.
     */
    public void start() {

        // start() blocks the caller until completion, failure or stop().
        mDataCountDownLatch = new DataCountDownLatch(1);
        // If the wrapper or the updater is missing, the update never starts, and start() waits
        // until stop() aborts the latch.
        startUpdate();
        try {
            mDataCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            closeDataUpdater();
            HostAppLog.d(LOG_TAG, "Completed that handle to update data");
        }
    }

    /**
     * Starts updating archive of language data.
     */
    private void startUpdate() {

        if (mSpotCharacterWrapper == null) {
            HostAppLog.e(LOG_TAG, "SportCharacterWrapper is not set");
            return;
        }

        if (mUpdater == null) {
            HostAppLog.e(LOG_TAG, "DataUpdater is not created");
            return;
        }

        HostAppLog.d(LOG_TAG, "DataUpdater.start : ArchiveBaseName[%s]",
                mSpotCharacterWrapper.getArchiveBaseName());

        mUpdater.start(mSpotCharacterWrapper.getSpotCharacter());
    }

    /**
     * Stops data update handler class.
     */
    public void stop() {

        // With no updater, the state goes straight to OFF rather than STOPPING.
        if (mUpdater == null) {
            DataSetupStateProvider.getInstance().setState(DataSetupState.OFF);
            if (mDataCountDownLatch != null) {
                mDataCountDownLatch.abort();
            }
            return;
        }
        DataSetupStateProvider.getInstance().setState(DataSetupState.STOPPING);
        HostAppLog.d(LOG_TAG, "DataUpdater.stop");

        mUpdater.stop();
        // The latch is still null if stop() precedes any start().
        if (mDataCountDownLatch != null) {
            mDataCountDownLatch.abort();
        }
    }

    /**
     * Closes data update handler class.
     */
    private void closeDataUpdater() {

        if (mUpdater == null) {
            return;
        }

        try {
            mUpdater.close();
        } catch (IOException e) {
            HostAppLog.e(LOG_TAG, "An I/O error occurs in DataUpdater");
        } finally {
            // Cleared even on a failed close, so a new createDataUpdater call is required before
            // another start().
            mUpdater = null;
        }
    }

    /**
     * Callback interface that notifies whether the data update is completed.
     */
    public interface DataUpdateCallback {

        /**
         * Notifies that the data update is completed.
         */
        void onCompleted();

        /**
         * Notifies that the data update has failed.
         *
         * @param failureReason reason of the failure.
         */
        void onFailed(DataInstaller.FailureReason failureReason);
    }

    /**
     * Registers data update callback.
     *
     * @param dataUpdateCallback the data update callback.
     */
    public void registerDataUpdateCallback(
            final DataUpdateCallback dataUpdateCallback) {
        mDataUpdateCallbacks.add(dataUpdateCallback);
    }

}
