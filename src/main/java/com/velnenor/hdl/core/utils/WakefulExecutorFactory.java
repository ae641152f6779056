package com.velnenor.hdl.core.utils;

/**
 * A factory for wakeful executors.
 */
public interface WakefulExecutorFactory {
    /**
     * Creates a new wake locked executorService with the specified wake lock tag.
     *
     * The wakeful executor service will hold a wake lock until the executorService is shut down and all worker threads
     * have terminated.
     *
     * @param lockTag the tag to use for the wake lock.
     * @return the new executor service.
     */
    WakefulExecutor createExecutor(final String lockTag);

}
