package com.velnenor.agent.egfw.engine;

import java.util.Map;

/**
 * Data of one call of a command group: where the call came from, the event that caused it, and
 * the resolved argument values of each command.
 */
public interface CallContext {

    Object getSource();

    /**
     * The argument values put for the command, or null when none were put.
     */
    Map<Command.Argument, Object> getArguments(Command command);

    Event getEvent();

    /**
     * Collects the data of a call context.
     */
    interface Builder {

        CallContext build();

        Builder putArguments(Command command, Map<Command.Argument, Object> arguments);

        Builder setEvent(Event event);

        Builder setSource(Object source);
    }
}
