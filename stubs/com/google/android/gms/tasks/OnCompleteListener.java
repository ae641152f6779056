package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' {@code OnCompleteListener}: told when a task finishes.
 *
 * @param <T> the result type
 */
public interface OnCompleteListener<T> {

    /**
     * Called when the task has completed, successfully or not.
     *
     * @param task the task
     */
    void onComplete(Task<T> task);
}
