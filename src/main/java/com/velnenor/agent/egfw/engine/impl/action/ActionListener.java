/*
 * Receives a finished action's outcome; ActionFuture implements it.
 */
package com.velnenor.agent.egfw.engine.impl.action;

public interface ActionListener {

    void onOutcome(ActionOutcome outcome);
}
