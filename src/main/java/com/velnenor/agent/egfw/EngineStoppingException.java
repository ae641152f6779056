/*
 * Unchecked exception type that adds no state or behavior of its own; each constructor passes its
 * message and cause straight to FrameworkRuntimeException.
 */
package com.velnenor.agent.egfw;

public class EngineStoppingException
extends FrameworkRuntimeException {
    private static final long serialVersionUID = -7840947423443618709L;

    public EngineStoppingException() {
    }

    public EngineStoppingException(String strMessage) {
        super(strMessage);
    }

    public EngineStoppingException(String strMessage, Throwable cause) {
        super(strMessage, cause);
    }

    public EngineStoppingException(Throwable cause) {
        super(cause);
    }
}
