/*
 * Supplies threads that all carry one fixed name, so every thread an executor starts with this
 * factory can be recognised by that name.
 */
package com.velnenor.agent.tts.b.b;

import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory to create Thread with a given name.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String mThreadName;

    public NamedThreadFactory(String threadName) {
        mThreadName = threadName;
    }

    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = new Thread(r);
        thread.setName(mThreadName);
        return thread;
    }
}
