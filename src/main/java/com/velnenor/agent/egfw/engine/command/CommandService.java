package com.velnenor.agent.egfw.engine.command;

import com.velnenor.agent.egfw.engine.CallContext;
import com.velnenor.agent.egfw.engine.CommandGroup;

/**
 * Runs command groups: hands out call context builders and sessions that run a group.
 */
public interface CommandService {

    CallContext.Builder newCallContextBuilder();

    CommandSession createSession(CommandGroup commandGroup);
}
