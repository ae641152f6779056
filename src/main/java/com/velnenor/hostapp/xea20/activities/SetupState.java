package com.velnenor.hostapp.xea20.activities;

import android.content.Context;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * The state of the first-start setup shared by its screens: each screen starts the setup when it
 * shows and finishes it when it leaves, and a screen that hands on to the next setup screen asks
 * for the setup to continue, so that leaving it does not end the setup.
 */
public final class SetupState {

    private static final Class<SetupState> LOG_TAG = SetupState.class;

    private static SetupState sInstance;

    private boolean mIsSetupStarted;

    private boolean mShouldContinueSetup;

    private SetupState() {
    }

    /**
     * Returns the process-wide setup state.
     *
     * @param context any context; the state holds none.
     */
    public static synchronized SetupState getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SetupState();
        }
        return sInstance;
    }

    /**
     * Marks the setup as running; a screen of the setup is showing.
     */
    public synchronized void startSetup() {
        mIsSetupStarted = true;
        HostAppLog.d(LOG_TAG, "startSetup");
    }

    /**
     * Marks the setup as ended, unless the leaving screen has asked for it to continue.
     */
    public synchronized void finishSetup() {
        if (mShouldContinueSetup) {
            HostAppLog.d(LOG_TAG, "finishSetup: setup continues on the next screen");
            return;
        }
        mIsSetupStarted = false;
        HostAppLog.d(LOG_TAG, "finishSetup");
    }

    /**
     * Sets whether the setup goes on when the current screen leaves.
     */
    public synchronized void setShouldContinueSetup(boolean shouldContinue) {
        mShouldContinueSetup = shouldContinue;
    }
}
