/*
 * Builds the threads of one module's executor, each tagged with that module's name and a running
 * number.
 */
package com.velnenor.agent.asset.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class ModuleThreadFactory implements ThreadFactory {
    private final String moduleName;
    private final AtomicInteger threadCount = new AtomicInteger();

    ModuleThreadFactory(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement numbers threads from 0 upward, so the first is named like
        // Foo-ModuleThread-0.
        return new ModuleThread(r, moduleName, threadCount.getAndIncrement());
    }
}
