/*
 * Wraps another PrepareListener so that none of its three callbacks is called directly: each is
 * put in a Runnable and handed to DialogTaskExecutor.execute. The arguments are captured as final
 * locals so the Runnable carries them. That executor decides when, and on which thread, the
 * wrapped listener runs.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;

public class PrepareListenerMainAsync implements PrepareListener {
    private PrepareListener mPrepareListener;

    public PrepareListenerMainAsync(PrepareListener prepareListener) {
        // A null delegate is rejected here, at construction, rather than later inside a Runnable.
        mPrepareListener = Preconditions.checkNotNull(prepareListener);
    }

    @Override
    public void onPreparedFailed(final String prepareTypeId) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPrepareListener.onPreparedFailed(prepareTypeId);
            }
        });
    }

    @Override
    public void onPreparedSucceeded(final String prepareTypeId) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPrepareListener.onPreparedSucceeded(prepareTypeId);
            }
        });
    }

    @Override
    public void onPreparing(final boolean isSucceeded, final String prepareTypeId) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mPrepareListener.onPreparing(isSucceeded, prepareTypeId);
            }
        });
    }
}
