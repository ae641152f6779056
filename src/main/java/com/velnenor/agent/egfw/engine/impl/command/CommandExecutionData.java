/*
 * Carries the source object, the triggering event and each command's arguments for one run of a
 * command group. Callers fill them in through the builder, and build hands them to a new context.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.CallContext;

import java.util.HashMap;
import java.util.Map;

final class CommandExecutionData implements CallContext {

    private Object source;
    private Event mEvent;
    private Map<Command, Map<Command.Argument, Object>> argumentsByCommand;

    private CommandExecutionData() {
        // Replaced in build by the builder's map.
        argumentsByCommand = new HashMap<>();
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public Map<Command.Argument, Object> getArguments(Command command) {
        // Null for a command whose arguments were never put.
        return argumentsByCommand.get(command);
    }

    @Override
    public Event getEvent() {
        return mEvent;
    }

    static class CommandExecutionDataBuilder implements CallContext.Builder {
        private Object source;
        private Event mEvent;
        private Map<Command, Map<Command.Argument, Object>> argumentsByCommand;

        CommandExecutionDataBuilder() {
            argumentsByCommand = new HashMap<>();
        }

        @Override
        public CallContext build() {
            CommandExecutionData callContext = new CommandExecutionData();
            // The map is handed over, not copied, so arguments put on the builder after build
            // still show in the built context.
            callContext.argumentsByCommand = argumentsByCommand;
            callContext.mEvent = mEvent;
            callContext.source = source;
            return callContext;
        }

        @Override
        public CallContext.Builder putArguments(Command command, Map<Command.Argument, Object> arguments) {
            // Putting the same command again replaces its earlier arguments.
            argumentsByCommand.put(command, arguments);
            return this;
        }

        @Override
        public CallContext.Builder setEvent(Event event) {
            mEvent = event;
            return this;
        }

        @Override
        public CallContext.Builder setSource(Object source) {
            this.source = source;
            return this;
        }
    }
}
