package com.velnenor.agent.egfw.cache;

/**
 * General exception that is thrown if something goes wrong while caching data.
 */
public class CacheException extends Exception {

    /**
     * Wraps a cause only. Throwable(Throwable) takes the message from cause.toString(), or null
     * for a null cause.
     */
    public CacheException(Throwable throwable) {
        super(throwable);
    }

}
