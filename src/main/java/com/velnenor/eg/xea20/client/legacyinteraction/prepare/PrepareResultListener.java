/*
 * Bridges the service's asynchronous callback to a blocking wait: onResult stores the result and
 * releases a one-shot latch, and waitForResult waits on that latch for up to 30 seconds. An
 * instance serves one request, since a latch with count one cannot be reset.
 */
package com.velnenor.eg.xea20.client.legacyinteraction.prepare;

import com.google.common.base.Preconditions;
import com.velnenor.agent.egfw.spi.module.ModuleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.InteractionResult;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.service.LegacyInteractionService;

class PrepareResultListener implements LegacyInteractionService.ResultListener {

    private static final long TIMEOUT_SECOND = 30;
    /**
     * Count of one: the first onResult opens it for good, and a later callback only overwrites the
     * stored result.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);

    private InteractionResult mInteractionResult;

    @Override
    public void onResult(InteractionResult result) {
        synchronized (this) {
            mInteractionResult = result;
        }
        mLatch.countDown();
    }

    InteractionResult waitForResult() throws ModuleException, InterruptedException {
        if (mLatch.await(TIMEOUT_SECOND, TimeUnit.SECONDS)) {
            synchronized (this) {
                // If the service delivered a null result, the latch still opens and this check
                // throws IllegalStateException rather than returning null.
                Preconditions.checkState(mInteractionResult != null, "prepare is not finished / interrupted / timeout");
                return mInteractionResult;
            }
        } else {
            throw new ModuleException("prepare is timeout.");
        }
    }
}
