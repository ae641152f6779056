/*
 * Runs a per-thread message loop. prepare binds one looper, with its own MessageQueue, to the
 * calling thread through a ThreadLocal. loop then runs queued runnables on that thread in order
 * until the queue's end marker arrives. Both calls must come from the same thread in that order,
 * and prepare may be called only once per thread.
 */
package com.velnenor.agent.egfw.engine.h;

public final class EgfwLooper {

    private static ThreadLocal<EgfwLooper> sThreadLocal = new ThreadLocal<EgfwLooper>();

    private MessageQueue queue;
    private Thread mThread;

    private EgfwLooper() {
        mThread = Thread.currentThread();
        queue = new MessageQueue();
    }

    public static EgfwLooper myLooper() {
        return sThreadLocal.get();
    }

    static void loop() {
        EgfwLooper me = myLooper();
        if (me == null) {
            throw new IllegalStateException(
                    "No loop found. prepare() was not called on this thread");
        }
        MessageQueue queue = myLooper().getQueue();
        while (true) {
            Runnable runnable;
            try {
                runnable = queue.take();
            } catch (InterruptedException e) {
                // An interrupt does not stop the loop at once: quit queues the end marker behind
                // pending work, which still runs before loop returns.
                me.quit();
                continue;
            }
            if (runnable != null) {
                runnable.run();
            } else {
                // means this is the end
                return;
            }
        }
    }

    static void prepare() {
        if (myLooper() != null) {
            throw new IllegalStateException("EgfwLooper is already created on this thread");
        }
        sThreadLocal.set(new EgfwLooper());
    }

    MessageQueue getQueue() {
        return queue;
    }

    void quit() {
        queue.quit();
    }

    @Override
    public String toString() {
        return "EgfwLooper: (" + mThread.getName() + ", tid " + mThread.getId() + ")";
    }

}
