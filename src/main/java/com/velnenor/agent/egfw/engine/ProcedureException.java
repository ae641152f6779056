/*
 * Checked exception for procedure failures, extending EngineException; each constructor passes
 * message and cause straight to the superclass.
 */
package com.velnenor.agent.egfw.engine;

public class ProcedureException extends EngineException {

    /**
     * A fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = -180272602037478979L;

    public ProcedureException() {
        super();
    }

    public ProcedureException(String message) {
        super(message);
    }

    public ProcedureException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProcedureException(Throwable cause) {
        super(cause);
    }

}
