/*
 * Hosts a FotaStarter for the activity's lifetime. onCreate builds the starter and starts it with
 * this activity as its callback. Each of the three callbacks (blocked, canceled, completed) logs
 * and closes the screen. onDestroy stops the starter, so it is stopped whether the flow ended
 * through a callback or the user left.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * This is the activity to perform FOTA.
 */
public class FotaUpdateActivity extends Activity
        implements FotaStarter.FotaStarterCallback {
    private static final Class<FotaUpdateActivity> LOG_TAG = FotaUpdateActivity.class;

    private FotaStarter mStarter;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBlocked(FotaStarter.FotaStarterCallback.BlockedReason reason) {
        HostAppLog.d(LOG_TAG, "onBlocked: reason=" + reason);
        // Finishing leads to onDestroy, which stops the starter.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCanceled() {
        HostAppLog.d(LOG_TAG, "onCanceled");
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompleted() {
        HostAppLog.d(LOG_TAG, "onCompleted");
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStarter = new FotaStarter(this);
        mStarter.start(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStarter.stop();
    }
}
