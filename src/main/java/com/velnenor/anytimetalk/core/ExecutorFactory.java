/*
 * Builds thread pools and single-thread scheduled executors from the logging executor subclasses.
 * Callers either supply the thread factory and rejection handler, or get defaults: the JDK default
 * thread factory, or a NamedThreadFactory built from a name prefix, together with a
 * LoggingRejectionHandler. The named single-thread variants are thin wrappers over the generic
 * single-thread factories.
 */
package com.velnenor.anytimetalk.core;

import com.velnenor.anytimetalk.core.executor.LoggingRejectionHandler;
import com.velnenor.anytimetalk.core.executor.LoggingScheduledThreadPoolExecutor;
import com.velnenor.anytimetalk.core.executor.LoggingThreadPoolExecutor;
import com.velnenor.anytimetalk.core.executor.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    public static ThreadPoolExecutor newDefaultExecutor() {
        return newCachedThreadPool(Executors.defaultThreadFactory(),
                new LoggingRejectionHandler());
    }

    public static ThreadPoolExecutor newSingleThreadExecutor(ThreadFactory threadFactory,
                                                             RejectedExecutionHandler rejectedExecutionHandler) {
        // One worker and an unbounded LinkedBlockingQueue, so tasks run one at a time in
        // submission order; because the queue never fills, the rejection handler is reached only
        // after shutdown.
        return new LoggingThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                threadFactory, rejectedExecutionHandler);
    }

    public static ScheduledThreadPoolExecutor newSingleScheduledExecutor(ThreadFactory threadFactory,
                                                                         RejectedExecutionHandler rejectedExecutionHandler) {
        // A single core thread runs delayed and periodic tasks one at a time.
        return new LoggingScheduledThreadPoolExecutor(1, threadFactory, rejectedExecutionHandler);
    }

    public static ThreadPoolExecutor newCachedThreadPool(ThreadFactory threadFactory,
                                                         RejectedExecutionHandler rejectedExecutionHandler) {
        // No core threads, no thread limit and a SynchronousQueue, so each task is handed straight
        // to an idle thread or a new thread is created for it. Threads idle for 60 seconds end, so
        // an unused pool holds no threads.
        return new LoggingThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), threadFactory, rejectedExecutionHandler);
    }

    public static ThreadPoolExecutor newNamedSingleThreadExecutor(String namePrefix) {
        return newSingleThreadExecutor(new NamedThreadFactory(namePrefix), new LoggingRejectionHandler());
    }

    public static ScheduledThreadPoolExecutor newNamedSingleScheduledExecutor(String namePrefix) {
        return newSingleScheduledExecutor(new NamedThreadFactory(namePrefix), new LoggingRejectionHandler());
    }
}
