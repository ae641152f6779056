package com.velnenor.hdl.features.anytimetalk.voice.utils;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Queues commands without running them. They run only on the thread that calls runAllNow().
 */
public class PendingExecutor implements Executor {

    private final ArrayList<Runnable> mPendingActions = new ArrayList<>();

    @Override
    public synchronized void execute(Runnable command) {
        mPendingActions.add(command);
    }

    /**
     * Commands run in submission order while the lock is held. If a command throws, the queue is
     * not cleared, and a command that calls execute() re-enters the list during iteration.
     */
    public synchronized void runAllNow() {
        for (Runnable command: mPendingActions) {
            command.run();
        }

        mPendingActions.clear();
    }

    /**
     * Discards queued commands without running them. The executor still accepts new ones
     * afterwards.
     */
    public synchronized void shutdown() {
        mPendingActions.clear();
    }

}
