package com.velnenor.eg.xea20.pfservice.sample;

public interface ThreadManagerService {

    void assertRunOnServiceThread();

    /**
     * Unlike runOnServiceThread, the task is queued ahead of tasks already waiting.
     */
    void runOnFrontOfServiceThread(Runnable task);

    /**
     * Executes the given task on the service thread.
     *
     * @param task The to-be-executed task.
     */
    void runOnServiceThread(Runnable task);

    void terminate();

}
