package com.velnenor.agent.egfw.engine.action;

import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.impl.action.ActionListener;

import java.io.PrintWriter;
import java.util.Map;
import java.util.UUID;

/**
 * Runs actions: starts an action by its full name, hands engine events to the running actions and
 * cancels a running action by its id.
 */
public interface ActionDispatcher {

    /**
     * Starts the action with the given full name.
     *
     * @param actionName full name of the action
     * @param event the event that led to the action, or null
     * @param properties the property values the action starts with
     * @param listener receives the outcome when the action finishes
     * @return the id of the started action, or null if it could not be started
     */
    UUID start(String actionName, Event event, Map<Property, Object> properties,
            ActionListener listener);

    /**
     * Hands an event to the running actions.
     *
     * @return whether the event was queued for the actions
     */
    boolean dispatch(Event event);

    /**
     * Cancels the running action with the given id.
     *
     * @return whether the cancel was queued
     */
    boolean cancel(UUID actionId);

    /**
     * Writes the state of the running actions.
     */
    void dump(PrintWriter writer);
}
