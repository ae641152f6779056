/*
 * ProcedureException subtype whose four constructors pass message and cause straight to the
 * superclass; it adds no state of its own.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.engine.ProcedureException;

public class AbortException extends ProcedureException {

    private static final long serialVersionUID = 2685064295848657585L;

    public AbortException() {
        super();
    }

    public AbortException(String message) {
        super(message);
    }

    public AbortException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AbortException(Throwable throwable) {
        super(throwable);
    }

}
