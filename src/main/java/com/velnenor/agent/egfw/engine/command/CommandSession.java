package com.velnenor.agent.egfw.engine.command;

import com.velnenor.agent.egfw.engine.CallContext;
import com.velnenor.agent.egfw.engine.result.ResultCallback;
import com.velnenor.agent.egfw.engine.state.StatePrinter;

/**
 * One run of a command group: started with a call context, reporting its result to a callback,
 * and cancellable while it runs.
 */
public interface CommandSession {

    void start(CallContext callContext, ResultCallback callback);

    /**
     * Prints the state of the running command, if any.
     */
    void onEvent(StatePrinter statePrinter);

    void cancel();
}
