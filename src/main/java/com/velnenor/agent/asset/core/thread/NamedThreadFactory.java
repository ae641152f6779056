/*
 * Creates threads tagged with a base name so that code can check it is running on one of them.
 * checkOnThread throws IllegalStateException when called from any other thread.
 */
package com.velnenor.agent.asset.core.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory with name.
 *
 * This enable us to check whether current thread is expected thread.
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Numbering starts at 0, so a factory named "X" first creates "X-CheckableThread-0".
     */
    private final AtomicInteger threadCounter = new AtomicInteger();

    private final String mName;

    public NamedThreadFactory(final String name) {
        this.mName = name;
    }

    public boolean isOnThread() {
        Thread thread = Thread.currentThread();
        if (thread instanceof CheckableThread) {
            CheckableThread checkableThread = (CheckableThread) thread;
            // Matching compares base names only, so threads from another factory with an equal
            // name also match. A thread that is not a CheckableThread never matches.
            return mName.equals(checkableThread.name());
        }
        return false;
    }

    public void checkOnThread() {
        if (!isOnThread()) {
            throw new IllegalStateException("Must run on " + mName + " Thread!!");
        }
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new CheckableThread(runnable, mName, threadCounter.getAndIncrement());
    }
}
