/*
 * FIFO of runnables taken by a looper thread, with a one-shot quit that appends an end marker so
 * work queued earlier still runs.
 */
package com.velnenor.agent.egfw.engine.h;

import java.util.concurrent.LinkedBlockingDeque;

class MessageQueue {

    private LinkedBlockingDeque<Runnable> queue;

    private boolean quitting;

    private static final Runnable POISON_PILL = new Runnable() {
        @Override
        public void run() {
        }
    };

    MessageQueue() {
        queue = new LinkedBlockingDeque<Runnable>();
    }

    // Blocks for the next runnable; returns null once the quit marker is reached.
    Runnable take() throws InterruptedException {
        Runnable retVal = queue.takeFirst();
        if (retVal == POISON_PILL) {
            retVal = null;
        }
        return retVal;
    }

    void quit() {
        synchronized (this) {
            if (quitting) {
                return;
            }
            // The marker is enqueued before quitting is set, since enqueue refuses everything once
            // quitting is true; a second quit returns early.
            enqueue(POISON_PILL);
            quitting = true;
        }
    }

    boolean enqueue(Runnable runnable) {
        synchronized (this) {
            if (quitting) {
                return false;
            }
            queue.addLast(runnable);
            return true;
        }
    }

}
