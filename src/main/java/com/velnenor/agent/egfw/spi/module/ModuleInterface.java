package com.velnenor.agent.egfw.spi.module;

/**
 * Interface that every module plugin must implement.
 * 
 */
public interface ModuleInterface {
    /**
     * Prepare this module for the given execution context.
     * 
     * @param context
     *            execution context which shall subsequently be executed.
     * @throws ModuleException
     *             General error handling.
     */
    void prepare(ExecutionContext context) throws ModuleException;

    /**
     * Hand over an execution context to a module. The module can now carry on
     * using the provided callback to report the success (or failure) of the
     * execution.
     * 
     * @param context
     *            current execution context.
     * @throws ModuleException
     *             General error handling.
     */
    void execute(ExecutionContext context) throws ModuleException;

    /**
     * Cancel the execution context.
     * 
     * @param context
     *            current execution context.
     * @throws ModuleException
     *             General error handling.
     */
    void cancel(ExecutionContext context) throws ModuleException;

    /**
     * Initialize module data.
     * 
     * @param context
     *            informs which platform the module is running on.
     * @throws ModuleException
     *             When module cannot be initialized.
     */
     void initialize(ModuleContext context) throws ModuleException;
     /**
      * Counterpart to initialize, called with a ModuleContext and not with an execution context.
      */
     void terminate(ModuleContext context) throws ModuleException;
}
