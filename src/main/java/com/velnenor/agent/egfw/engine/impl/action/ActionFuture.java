/*
 * Holds one action's result for callers that wait on it. The runner's listener call, onOutcome,
 * turns the ActionOutcome into a Result and counts down a single-count latch, which get and
 * awaitResult block on. cancel also releases that latch, so waiters then get whatever result is
 * stored at that moment. isDone becomes true once either path has counted the latch down.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.engine.impl.Execution.Result;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ActionFuture
        implements ActionListener, Future<Result> {

    /**
     * Returned to waiters when cancel released the latch before any outcome arrived.
     */
    private Result result = Result.NULL;

    private boolean canceled;

    private CountDownLatch mLatch = new CountDownLatch(1);

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) {
            return false;
        }
        mLatch.countDown();
        canceled = true;
        return isCancelled();
    }

    @Override
    public Result get()
            throws InterruptedException {
        return awaitResult();
    }

    @Override
    public Result get(long timeout, TimeUnit unit) {
        return getTimed(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return canceled;
    }

    @Override
    public boolean isDone() {
        return mLatch.getCount() == 0;
    }

    public Result awaitResult()
            throws InterruptedException {
        mLatch.await();
        return result;
    }

    @Override
    public void onOutcome(ActionOutcome outcome) {
        // A cancelled future keeps its current result instead of taking the late outcome, but the
        // countdown still runs.
        if (!isCancelled()) {
            result = outcome.buildResult();
        }
        mLatch.countDown();
    }

    public Result getTimed(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
