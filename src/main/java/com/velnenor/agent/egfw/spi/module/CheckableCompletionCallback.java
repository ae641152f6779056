package com.velnenor.agent.egfw.spi.module;

import com.velnenor.agent.egfw.FrameworkException;

/**
 * Same contract as CompletionCallback, except each call may throw FrameworkException when its
 * check fails.
 */
public interface CheckableCompletionCallback {

    /**
     * Terminate execution normally. Modules can call this method to denote that execution has
     * terminated successfully.
     * 
     * @throws FrameworkException when checking failed
     */
    void onComplete() throws FrameworkException;

    /**
     * Terminate execution upon cancellation. When a module cancels an execution context it must
     * call this method to denote that the cancellation was successful.
     * 
     * @throws FrameworkException when checking failed
     */
    void onCancel() throws FrameworkException;

    
    /**
     * Requests termination of the current plugin execution, due to an error.
     * 
     * @param t
     *            the error that terminates the execution.
     * @throws FrameworkException when checking failed
     */
    void onError(Throwable t) throws FrameworkException;
}
