/*
 * Checked engine-level exception extending FrameworkException; its four constructors pass message
 * and cause straight to the superclass.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.FrameworkException;

public class EngineException extends FrameworkException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable across builds of this class.
     */
    private static final long serialVersionUID = 3183046846488640089L;

    public EngineException() {
        super();
    }

    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public EngineException(Throwable cause) {
        super(cause);
    }

}
