/*
 * Handles a thread's uncaught exception in two fixed steps: the injected ExceptionLogger records
 * it first, then the subclass hook handleUncaught decides what else happens.
 */
package com.draratro.csx.sagent.logging.exception;

import com.draratro.csx.sagent.fw.util.Preconditions;

public abstract class AbstractExceptionHandler implements Thread.UncaughtExceptionHandler {

    public AbstractExceptionHandler(final ExceptionLogger logger) {
        Preconditions.checkNotNull(logger, "logger");
        this.logger = logger;
    }

    protected abstract void handleUncaught(final Thread thread, final Throwable exception);

    @Override
    public void uncaughtException(final Thread thread, final Throwable exception) {
        // The hook sits in finally so it still runs when logging throws; if both throw, the hook's
        // exception is the one that propagates.
        try {
            logger.logException(thread, exception);
        } finally {
            handleUncaught(thread, exception);
        }
    }
    
    private final ExceptionLogger logger;
}
