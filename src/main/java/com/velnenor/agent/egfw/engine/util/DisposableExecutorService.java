/*
 * Lets an ExecutorService be handled as a Disposable: each ExecutorService method forwards
 * unchanged to the wrapped executor, and dispose stops it at once. The wrapper keeps no state
 * beyond the delegate, so isShutdown and isTerminated also reflect shutdowns made on the delegate
 * directly. A task submitted after dispose meets whatever the delegate does for a shut-down
 * executor.
 */
package com.velnenor.agent.egfw.engine.util;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Disposable;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DisposableExecutorService implements Disposable, ExecutorService {

    /**
     * Set once in the constructor, which rejects null, so every forwarding call can rely on it
     * being present.
     */
    private final ExecutorService delegate;

    /**
     * Constructs a new object with the specified executor.
     *
     * @param e The executor.
     * @throws NullPointerException If <code>e</code> is <code>null</code>.
     */
    public DisposableExecutorService(ExecutorService e) {
        delegate = Preconditions.checkNotNull(e);
    }

    /**
     * Waits only for tasks already accepted; before shutdown, shutdownNow or dispose, it usually
     * just runs out the full timeout.
     */
    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    /**
     * Uses shutdownNow rather than shutdown, so tasks still queued never run. The list of them
     * that shutdownNow returns is discarded; a caller who needs it should call shutdownNow
     * instead.
     */
    @Override
    public void dispose() {
        // Interrupt threads and shutdown
        delegate.shutdownNow();
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        return delegate.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
            TimeUnit unit) throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException,
            ExecutionException {
        return delegate.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    /**
     * Unlike dispose, hands back the tasks that were queued but never started.
     */
    @Override
    public List<Runnable> shutdownNow() {
        return delegate.shutdownNow();
    }

    @Override
    public Future<?> submit(Runnable task) {
        return delegate.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return delegate.submit(task, result);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return delegate.submit(task);
    }
}
