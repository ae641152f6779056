/*
 * Pauses for a fixed number of milliseconds on the base class's worker thread, through the same
 * execute() and abort() path as the other abortable tasks.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SleepTask extends AbstractAbortableTask {
    private final Logger mLogger;
    private final long mDuration;

    public SleepTask(final long duration) {
        this.mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

        this.mLogger.trace("<{}>ctor({}) enter", Integer.toHexString(hashCode()), duration);
        // A negative duration makes Guava throw IllegalArgumentException, while zero is allowed
        // and returns almost at once.
        Preconditions.checkArgument(0L <= duration);
        this.mDuration = duration;
        this.mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public Void call() throws InterruptedException {
        try {
            this.mLogger.trace("<{}>call() enter", Integer.toHexString(hashCode()));
            // Only an interrupt of the worker ends this sleep early. abort() cancels without
            // interrupting, so execute() returns at once while the worker still sleeps the full
            // time.
            Thread.sleep(this.mDuration);
        } catch (InterruptedException e) {
            this.mLogger.debug("<{}>call() error thrown:{}", Integer.toHexString(hashCode()), e.getClass().getSimpleName());
            throw e;
        } finally {
            this.mLogger.trace("<{}>call() leave", Integer.toHexString(hashCode()));
        }

        return null;
    }
}
