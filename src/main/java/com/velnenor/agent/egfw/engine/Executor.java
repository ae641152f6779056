/*
 * Runs a procedure through prepare, execute and cancel steps over a ModuleExecutionContext; the
 * nested Factory creates an Executor from a Procedure.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.spi.module.ModuleException;

public interface Executor {

    void prepare(ModuleExecutionContext context) throws ModuleException;

    void execute(ModuleExecutionContext context) throws ModuleException;

    void cancel(ModuleExecutionContext context) throws ModuleException;

    public interface Factory {

        Executor create(Procedure procedure);

    }

}
