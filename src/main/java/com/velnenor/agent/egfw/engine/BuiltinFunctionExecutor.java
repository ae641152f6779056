/*
 * Executor that also gets initialize and terminate hooks tied to an Engine.
 */
package com.velnenor.agent.egfw.engine;

public interface BuiltinFunctionExecutor extends Executor {

    void initialize(Engine engine);

    void terminate(Engine engine);

}
