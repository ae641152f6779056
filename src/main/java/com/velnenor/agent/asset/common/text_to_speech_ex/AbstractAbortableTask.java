/*
 * Runs a subclass's call() on its own single-thread executor and blocks the caller of execute()
 * until that call finishes, while letting another thread abort it. execute() and abort() share the
 * abort flag and the current future under one lock. An abort before submission makes execute()
 * throw InterruptedException without starting any work, and an abort after submission cancels the
 * future. Cancellation and interruption reach the caller of execute() as InterruptedException, and
 * failures of call() reach it as ExecutionException.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import com.velnenor.agent.asset.common.tts.toshiba.tvss.TvssTtsException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAbortableTask implements AbortableTask, Callable<Void> {
    private final Logger mLogger = LoggerFactory.getLogger(AbstractAbortableTask.class.getSimpleName());
    /**
     * Each instance owns its executor, and abort() shuts it down; after that the flag check in
     * execute() stops any new submission.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Guards mIsAbortRequested and mFuture together, so the check-then-submit in execute() and the
     * set-then-cancel in abort() cannot interleave.
     */
    private final Object mFutureSync = new Object();
    private boolean mIsAbortRequested;
    private Future<Void> mFuture;

    protected AbstractAbortableTask() {
        this.mLogger.trace("<{}>ctor() enter", Integer.toHexString(hashCode()));
        this.mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public abstract Void call() throws TextToSpeechExLanguageDataMissingException, TextToSpeechExSynthesisException, TvssTtsException, IOException, InterruptedException;

    @Override
    public void abort() {
        this.mLogger.trace("<{}>abort() enter", Integer.toHexString(hashCode()));
        synchronized (this.mFutureSync) {
            this.mIsAbortRequested = true;
            if (this.mFuture != null) {
                // cancel(false) does not interrupt the worker, so a running call() keeps going;
                // only the waiting execute() is released, because its get() throws
                // CancellationException.
                this.mFuture.cancel(false);
            }
        }
        this.mExecutorService.shutdown();
        this.mLogger.trace("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void execute() throws InterruptedException, ExecutionException {
        try {
            this.mLogger.trace("<{}>execute() enter", Integer.toHexString(hashCode()));
            final Future<Void> future;
            synchronized (this.mFutureSync) {
                this.mLogger.trace("<{}>execute() mIsAbortRequested:{}", Integer.toHexString(hashCode()), this.mIsAbortRequested);
                if (this.mIsAbortRequested) {
                    this.mLogger.debug("<{}>execute() interrupt", Integer.toHexString(hashCode()), this.mIsAbortRequested);
                    throw new InterruptedException();
                }
                future = this.mFuture = this.mExecutorService.submit(this);
            }
            // Blocks until call() returns; a cancel from abort() shows up here as
            // CancellationException.
            future.get();
        } catch (final CancellationException e) {
            this.mLogger.debug("<{}>execute() canceled", Integer.toHexString(hashCode()));
            // A cancellation is reported as InterruptedException, so callers handle one abort
            // signal whether the abort came before or after submission.
            throw new InterruptedException();
        } catch (final InterruptedException e) {
            this.mLogger.debug("<{}>execute() interrupted", Integer.toHexString(hashCode()));
            throw e;
        } catch (final ExecutionException e) {
            this.mLogger.debug("<{}>execute() error cause:{}", Integer.toHexString(hashCode()), e.getCause());
            throw e;
        } finally {
            this.mLogger.trace("<{}>execute() leave", Integer.toHexString(hashCode()));
        }
    }
}
