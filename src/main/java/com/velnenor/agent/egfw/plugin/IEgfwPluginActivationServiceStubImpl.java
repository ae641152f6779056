/*
 * Adapts incoming plugin activation calls to a ModuleEventListener and an EgfwPluginManager.
 * Module and function calls go to the listener: a ModuleException it throws is wrapped in an
 * ExceptionParcel and returned, while normal completion returns null, so the caller reads null as
 * success. notifyEngineStopped goes to the manager instead.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.ExecutionContextParcel;
import com.velnenor.agent.egfw.spi.module.ModuleException;

final class IEgfwPluginActivationServiceStubImpl extends IEgfwPluginActivationService.Stub {

  /**
   * Receives module and function calls; only ModuleException is caught and turned into a result,
   * and any other exception propagates out of the stub method.
   */
  public interface ModuleEventListener {

    void prepareFunction(String string,
                                            ExecutionContextParcel executionContext)
        throws ModuleException;

    void executeFunction(String string,
        ExecutionContextParcel executionContext) throws ModuleException;

    void cancelFunction(String string,
        ExecutionContextParcel executionContext) throws ModuleException;

    void initializeModule2(String string) throws ModuleException;

    void terminateModule2(String string) throws ModuleException;
  }

  /**
   * Both collaborators are set once in the constructor and used on the thread that delivers each
   * call, which for a remote caller is a Binder pool thread.
   */
  private final EgfwPluginManager mEgfwPluginManager;
  private final ModuleEventListener mOnModuleEventListener;

  IEgfwPluginActivationServiceStubImpl(EgfwPluginManager egfwPluginManager,
  ModuleEventListener onModuleEventListener) {
    mEgfwPluginManager = egfwPluginManager;
    mOnModuleEventListener = onModuleEventListener;
  }

  private String pluginName() {
    return mEgfwPluginManager.getPluginName();
  }

  @Override
  public void notifyEngineStopped() {
    mEgfwPluginManager.notifyEngineStopped();
  }

  @Override
  public ExceptionParcel initializeModule(String moduleName) {
    try {
      mOnModuleEventListener.initializeModule2(moduleName);
      return null;
    } catch (ModuleException e) {
      // The exception returns as the method's value rather than being thrown, so the engine's
      // proxy gets a normal result instead of a rethrown exception.
      return new ExceptionParcel<>(e);
    }
  }

  @Override
  public ExceptionParcel terminateModule(String moduleName) {
    try {
      mOnModuleEventListener.terminateModule2(moduleName);
      return null;
    } catch (ModuleException e) {
      return new ExceptionParcel<>(e);
    }
  }

  @Override
  public ExceptionParcel prepareFunction(String functionName,
      ExecutionContextParcel executionContext) {
    try {
      mOnModuleEventListener.prepareFunction(functionName, executionContext);
      return null;
    } catch (ModuleException e) {
      return new ExceptionParcel<>(e);
    }
  }
  
  @Override
  public ExceptionParcel executeFunction(String functionName,
      ExecutionContextParcel executionContext) {
    try {
      mOnModuleEventListener.executeFunction(functionName, executionContext);
      return null;
    } catch (ModuleException e) {
      return new ExceptionParcel<>(e);
    }
  }

  @Override
  public ExceptionParcel cancelFunction(String functionName,
      ExecutionContextParcel executionContext) {
    try {
      mOnModuleEventListener.cancelFunction(functionName, executionContext);
      return null;
    } catch (ModuleException e) {
      return new ExceptionParcel<>(e);
    }
  }
  
}
