package com.velnenor.agent.egfw.engine.impl.scenario;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorShutdownHelper {

    /**
     * Wait a certain number of seconds for termination of the given executor. If it doesn't terminate, shut it down
     * forcibly.
     */
    protected void shutdown(ExecutorService executor, long waitSeconds) {
        if (executor == null) {
            return;
        }
        // Stops new tasks first, so the wait below covers only tasks already submitted.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(waitSeconds, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException exc) {
            // An interrupted wait also forces shutdown; the thread's interrupt status is not
            // restored.
            executor.shutdownNow();
        }
    }
}
