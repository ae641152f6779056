/*
 * Engine manager that sets up command execution. Initialize creates one single-threaded executor
 * from the engine's thread factory and a default step factory, and every session shares them, so
 * all command work runs one task at a time in posting order. Each public method is synchronized
 * and checks the initialized state, and terminate stops the executor and clears state so
 * initialize can run again.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.CommandGroup;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Manager;
import com.velnenor.agent.egfw.engine.CallContext;
import com.velnenor.agent.egfw.engine.command.CommandService;
import com.velnenor.agent.egfw.engine.command.CommandSession;
import com.velnenor.agent.egfw.engine.impl.EngineImpl;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CommandManager implements Manager, CommandService {

    private static final String TAG = "c";
    private EngineImpl mEngine;
    private CommandExecutor executor;
    private ExecutableFactory factory;

    @Override
    public synchronized CallContext.Builder newCallContextBuilder() {
        Preconditions.checkState(isInitialized());

        return new CommandExecutionData.CommandExecutionDataBuilder();
    }

    @Override
    public synchronized CommandSession createSession(CommandGroup commandGroup) {
        Preconditions.checkState(isInitialized());
        return new CommandRunner(commandGroup, executor, factory);
    }

    @Override
    public synchronized void initialize(Engine engine) {
        Preconditions.checkState(!isInitialized());

        mEngine = (EngineImpl) engine;
        executor = new CommandExecutor(Executors.newSingleThreadExecutor(mEngine.getThreadFactory()));
        factory = new DefaultExecutableFactory();
    }

    synchronized boolean isInitialized() {
        return mEngine != null;
    }

    @Override
    public synchronized void terminate(Engine engine) {
        Preconditions.checkState(isInitialized());

        factory = null;

        executor.shutdownNow();
        try {
            // Waits at most two seconds for running tasks to stop; an interrupt just ends the wait
            // early.
            executor.awaitTermination(2000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        executor = null;
        // Clearing the engine makes isInitialized false, so later session or builder requests fail
        // their state check.
        mEngine = null;
    }
}
