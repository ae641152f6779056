/*
 * Thin wrapper over an ExecutorService through which command steps post work, wait for shutdown
 * and force it.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

class CommandExecutor {

    private static final String TAG = "f";

    private ExecutorService mExecutor;

    CommandExecutor(ExecutorService executor) {
        mExecutor = executor;
    }

    void awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        mExecutor.awaitTermination(timeout, unit);
    }

    void post(Runnable r) {
        try {
            // A rejected task, such as one posted after shutdown, is dropped without error and
            // never runs, so its callback is never called.
            mExecutor.execute(r);
        } catch (RejectedExecutionException ignored) {
        }
    }

    void shutdownNow() {
        mExecutor.shutdownNow();
    }
}
