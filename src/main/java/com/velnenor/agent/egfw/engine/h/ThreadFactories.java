/*
 * Builds named worker threads for executors. Each PoolFactory takes the next pool number from a
 * shared static counter and numbers its own threads from zero. Each thread it makes is forced to
 * non-daemon status and normal priority before being handed out, and runs the supplied runnable
 * through Thread.run.
 */
package com.velnenor.agent.egfw.engine.h;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread created by {@link PoolFactory}, an implementation of the {@link ThreadFactory} interface.
 */
public class ThreadFactories extends Thread {

    /**
     * number of this thread within its pool
     */
    private final int threadNumber;
    private final PoolFactory factory;

    /**
     * PoolFactory is an implementation of {@link ThreadFactory} interface.
     */
    public static class PoolFactory implements ThreadFactory {

        private static final AtomicInteger sPoolCounter = new AtomicInteger(0);
        private final AtomicInteger threadCounter = new AtomicInteger(0);
        private final int poolNumber;
        private final String namePrefix;
        private final ThreadGroup threadGroup;

        public PoolFactory() {
            this(null);
        }

        public PoolFactory(ThreadGroup group) {
            poolNumber = sPoolCounter.getAndIncrement();
            // With no group given, the security manager's group is used if one is installed, else
            // the creating thread's group.
            if (group == null) {
                SecurityManager manager = System.getSecurityManager();
                if (manager != null) {
                    group = manager.getThreadGroup();
                } else {
                    group = Thread.currentThread().getThreadGroup();
                }
            }
            this.threadGroup = group;
            // Example: the second factory created in the JVM gets pool number 1 and names its
            // third thread EGFW-pool-1-thread-2, since both counters start at zero.
            this.namePrefix = "EGFW-pool-" + this.poolNumber + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            ThreadFactories thread = new ThreadFactories(this, runnable);
            thread.init();
            return thread;
        }

    }

    ThreadFactories(PoolFactory factory, Runnable runnable) {
        super(factory.threadGroup, runnable);
        this.factory = factory;
        this.threadNumber = this.factory.threadCounter.getAndIncrement();
        this.setName(this.factory.namePrefix + this.threadNumber);
    }

    void init() {
        // A new Thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here to keep pool threads independent of the caller's settings.
        if (isDaemon()) {
            setDaemon(false);
        }
        if (getPriority() != Thread.NORM_PRIORITY) {
            setPriority(Thread.NORM_PRIORITY);
        }
    }

    @Override
    public void run() {
        // The end time is taken in the finally block, so it is recorded even when the runnable
        // throws.
        long begin = System.currentTimeMillis();
        try {
            super.run();
        } finally {
            long finish = System.currentTimeMillis();
            long duration = finish - begin;
        }
    }

}
