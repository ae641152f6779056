package com.google.android.gms.tasks;

/**
 * Stands in for Google Play services' {@code OnFailureListener}: told the failure of a task.
 */
public interface OnFailureListener {

    /**
     * Called with the failure when the task has failed.
     *
     * @param e the failure
     */
    void onFailure(Exception e);
}
