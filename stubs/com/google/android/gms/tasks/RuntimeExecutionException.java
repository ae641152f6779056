package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' {@code RuntimeExecutionException}: thrown by
 * {@link Task#getResult()} when the task failed.
 */
public class RuntimeExecutionException extends RuntimeException {

    /**
     * Wraps the failure of a task.
     *
     * @param cause the failure
     */
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
