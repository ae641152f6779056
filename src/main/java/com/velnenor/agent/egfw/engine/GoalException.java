/*
 * Checked exception for goal handling, a subtype of EngineException; its constructors only forward
 * message and cause.
 */
package com.velnenor.agent.egfw.engine;

public class GoalException extends EngineException {

    /**
     * A fixed id keeps serialization stable.
     */
    private static final long serialVersionUID = -8097786629850170452L;

    public GoalException() {
        super();
    }

    public GoalException(String message) {
        super(message);
    }

    public GoalException(String message, Throwable cause) {
        super(message, cause);
    }

    public GoalException(Throwable cause) {
        super(cause);
    }

}
