package com.velnenor.agent.egfw.spi.platform;

import com.velnenor.agent.egfw.FrameworkException;

/**
 * Base exception class of all platform errors.
 * 
 */
public class PlatformException extends FrameworkException {

    public PlatformException() {
    }

    public PlatformException(String message) {
        super(message);
    }

    public PlatformException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlatformException(Throwable cause) {
        super(cause);
    }

    /**
     * Checking a parameter.
     */
    protected static <T> T checkNotNull(T p) {
        if (p == null) {
            throw new NullPointerException();
        }
        return p;
    }

    /**
     * Checking a parameter. The message is used as the detail of the thrown exception.
     */
    protected static <T> T checkNotNull(T p, Object message) {
        if (p == null) {
            // String.valueOf turns a null message into the text "null" and not a null detail.
            throw new NullPointerException(String.valueOf(message));
        }
        return p;
    }
}
