package com.velnenor.agent.egfw.engine.lang;

import com.velnenor.agent.egfw.engine.EngineException;

/**
 * Checked exception raised when a component source cannot be read as the engine language: broken
 * JSON, a malformed or duplicated element, an unknown version. The message names what was refused.
 */
public class ParsingException extends EngineException {

    private static final long serialVersionUID = 2364851707127538164L;

    public ParsingException() {
        super();
    }

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParsingException(Throwable cause) {
        super(cause);
    }
}
