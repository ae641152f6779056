package com.velnenor.agent.egfw.spi.module;

import com.velnenor.agent.egfw.FrameworkException;

/**
 * Base exception class for all module exceptions.
 * 
 */
public class ModuleException extends FrameworkException {
    /**
     * Constructor.
     */
    public ModuleException() {
    }

    /**
     * Constructor.
     * 
     * @param message
     *            the detail message.
     */
    public ModuleException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param message
     *            the detail message.
     * @param cause
     *            the cause of the exception.
     */
    public ModuleException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     * 
     * @param cause
     *            the cause of the exception.
     */
    public ModuleException(Throwable cause) {
        super(cause);
    }

    /**
     * Fixed so that serialized instances stay compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 9167477969122843376L;
}
