/*
 * A module exception whose message always starts with INTERRUPTED_MESSAGE_HEADER. Every
 * constructor passes through to the two-argument one.
 */
package com.velnenor.agent.egfw.spi.module;

/**
 * Thrown if the execution of a function is interrupted.
 *
 */
public class ExecutionInterruptedException extends ModuleException {


    public ExecutionInterruptedException() {
        this("");
    }

    public ExecutionInterruptedException(String details) {
        this(details, null);
    }

    public ExecutionInterruptedException(String details, Throwable cause) {
        // For example, details "timeout" give "Execution interrupted. Detail: timeout".
        super(INTERRUPTED_MESSAGE_HEADER + " Detail: " + details, cause);
    }

    public ExecutionInterruptedException(Throwable cause) {
        this("", cause);
    }

    private static final long serialVersionUID = 6932022120329709081L;
    public static final String INTERRUPTED_MESSAGE_HEADER = "Execution interrupted.";
}
