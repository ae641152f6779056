package com.velnenor.agent.egfw.spi.module;

/**
 * Reports how an execution context ended, whether by completion, cancellation or error.
 */
public interface CompletionCallback {

    /**
     * Terminate execution normally. Modules can call this method to denote that execution has
     * terminated successfully.
     */
    public void onComplete();

    /**
     * Terminate execution upon cancellation. When a module cancels an execution context it must
     * call this method to denote that the cancellation was successful.
     */
    public void onCancel();

    /**
     * Requests termination of the current plugin execution, due to an error.
     * 
     * @param t
     *            the error that terminates the execution.
     */
    public void onError(Throwable t);
}
