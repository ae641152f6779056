/*
 * Contract for one node of a command tree: prepare and then execute report asynchronously through
 * callbacks, runNow gives a result at once for cancellation, and printState reports current state.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.result.ExecutionResult;
import com.velnenor.agent.egfw.engine.result.ResultCallback;
import com.velnenor.agent.egfw.engine.state.StatePrinter;
import com.velnenor.agent.egfw.spi.module.ModuleException;

interface CommandStep {

    ExecutionResult runNow() throws ModuleException;

    void prepare(ResultCallback callback) throws ModuleException;

    void printState(StatePrinter statePrinter);

    void execute(ResultCallback callback) throws ModuleException;
}
