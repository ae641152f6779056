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
     * not cleared. A command queued by a running command through execute() runs in the same pass.
     */
    public synchronized void runAllNow() {
        for (int i = 0; i < mPendingActions.size(); i++) {
            mPendingActions.get(i).run();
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
