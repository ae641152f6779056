package com.velnenor.hostapp.xea20.data.state;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Data setup state provider class.
 */
public class DataSetupStateProvider {
    private static final Class<DataSetupStateProvider> TAG = DataSetupStateProvider.class;

    /**
     * Created lazily inside the synchronized getInstance(), so exactly one instance exists per
     * process.
     */
    private static DataSetupStateProvider sDataSetupStateProvider = null;

    /**
     * Every read and write goes through synchronized methods, so all threads see the latest state;
     * it starts as OFF.
     */
    private DataSetupState sState = DataSetupState.OFF;

    private DataSetupStateProvider() {
    }

    /**
     * get instance of {@link DataSetupStateProvider}.
     *
     * @return an instance of {@link DataSetupStateProvider}.
     */
    public static synchronized DataSetupStateProvider getInstance() {
        if (sDataSetupStateProvider == null) {
            sDataSetupStateProvider = new DataSetupStateProvider();
        }

        return sDataSetupStateProvider;
    }

    /**
     * get the current {@link DataSetupState} of data setup.
     *
     * @return the current state.
     */
    public synchronized DataSetupState getState() {
        return sState;
    }

    /**
     * Set the state of data setup.
     *
     * @param state the new state of data setup.
     */
    public synchronized void setState(DataSetupState state) {
        // A null state throws here before it is stored, so the state is never null.
        HostAppLog.d(TAG, "setState : %s", state.name());
        sState = state;
    }

}
