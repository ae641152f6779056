package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' {@code OnSuccessListener}: told the result of a task that
 * succeeded.
 *
 * @param <T> the result type
 */
public interface OnSuccessListener<T> {

    /**
     * Called with the result when the task has succeeded.
     *
     * @param result the result
     */
    void onSuccess(T result);
}
