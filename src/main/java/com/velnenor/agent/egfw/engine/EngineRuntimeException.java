/*
 * Unchecked counterpart of EngineException, extending FrameworkRuntimeException; each constructor
 * forwards its message and cause to the superclass.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.FrameworkRuntimeException;

public class EngineRuntimeException extends FrameworkRuntimeException {

    /**
     * An explicit serialVersionUID means the serialized form does not depend on a computed
     * default.
     */
    private static final long serialVersionUID = 5531331375963702433L;

    public EngineRuntimeException() {
        super();
    }

    public EngineRuntimeException(String message) {
        super(message);
    }

    public EngineRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public EngineRuntimeException(Throwable cause) {
        super(cause);
    }

}
