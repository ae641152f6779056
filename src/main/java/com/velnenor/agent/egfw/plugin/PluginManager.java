/*
 * Manages one plugin's connection to the engine service and the modules the engine drives inside
 * this process. init creates the module map and connects, and on connection the service is wrapped
 * in CallerIdentityEngineService and the ready listener is told. activateWithParameters then
 * registers a stub whose ActivationHandler receives engine callbacks, creates each module on first
 * use from the class name in the activation parameters, and runs its initialize, prepare, execute,
 * cancel and terminate methods. Scripts, events, start and stop all go to the engine through the
 * same wrapped service. Any call that needs the engine fails its checkState until the connection
 * has been made, and terminate undoes init.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.Binder;
import android.os.RemoteException;

import com.velnenor.agent.egfw.EngineStoppingException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.plugin.binding.EngineServiceConnector;
import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.ExecutionContextParcel;
import com.velnenor.agent.egfw.plugin.data.TextSourceParcel;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

public class PluginManager implements EgfwPluginManager {

    /**
     * Passed into each PluginModuleContext built for a module's initialize and terminate calls.
     */
    private Platform mPlatform;
    /**
     * Sent in activatePlugin and used by ModuleExecutionContext as the prefix of each module's
     * qualified name.
     */
    private String mPluginName;

    /**
     * The service connection used to connect to the service.
     */
    private EngineServiceConnector serviceConnection;

    /**
     * The service interface, enabling communication with the service.
     */
    private IEgfwEngineService engine;

    /**
     * Module name to module class name, taken from the config; getModuleClass reads it when a
     * module is first initialized.
     */
    private Map<String, String> activationParameters;

    /**
     * Called once per init to create the connector.
     */
    private ManagerFactory factory;

    /**
     * Whether the manager is currently in the process of stopping.
     */
    private AtomicBoolean stopping;

    /**
     * A callback to be notified of the stop procedure completion.
     */
    private PluginListeners.StopListener stopCallback;

    /**
     * A map of module names to module interfaces.
     */
    private Map<String, ModuleInterface> modules;

    /**
     * Only the factory and the stop flag are set here; the platform, name, module map and engine
     * are all set by init and its connection callback.
     */
    PluginManager(ManagerFactory factory) {
        this.factory = factory;
        stopping = new AtomicBoolean(false);
    }

    /**
     * Check whether we are not stopping or are in a stopped state.
     *
     * @throws com.velnenor.agent.egfw.EngineStoppingException
     */
    private void checkNotStopping() {
        // Only getService checks this, so once stopping is set, notifications from
        // ModuleExecutionContext return quietly instead of reaching the engine.
        if (stopping.get()) {
            throw new EngineStoppingException("engine stopping or stopped");
        }
    }

    /**
     * PREPARE, EXECUTE and CANCEL are dispatched by invokeExecution, INITIALIZE and TERMINATE by
     * invokeLifecycle; any other value falls through to the default branch and does nothing.
     */
    @SuppressWarnings("unused")
    private enum LifecycleStep {
        PREPARE,
        EXECUTE,
        CANCEL,
        INITIALIZE,
        TERMINATE
    }

    /**
     * Requires init to have run and terminate not to have cleared the map yet; returns null for a
     * name that was never registered.
     */
    private ModuleInterface getModule(String key) {
        Preconditions.checkState(modules != null);

        return modules.get(key);
    }

    private void terminateModule(String moduleName) throws ModuleException {
        // Find the module associated with the given module name.
        ModuleInterface module = getModule(moduleName);
        if (module == null) {
            // We only handle modules that have been previously initialized.
            return;
        }

        // Invoke lifecycle method.
        PluginModuleContext context = new PluginModuleContext(mPlatform, PluginManager.this, moduleName);
        // Runs the module's terminate with its context class loader in place.
        invokeLifecycle(module, context, LifecycleStep.TERMINATE);
    }

    /**
     * A ModuleException thrown by one module ends the loop, so the modules after it are not
     * terminated.
     */
    private void terminateAllModules() throws ModuleException {
        Set<Map.Entry<String, ModuleInterface>> allModules = modules.entrySet();
        for (Map.Entry<String, ModuleInterface> entry : allModules) {
            String moduleName = entry.getKey();
            terminateModule(moduleName);
        }
    }


    /**
     * Receives the engine's callbacks through the activation stub. Each method clears the Binder
     * calling identity before running module code, so the engine calls that code makes are seen as
     * coming from this process.
     */
    private class ActivationHandler implements IEgfwPluginActivationServiceStubImpl.ModuleEventListener {

        private PluginListeners.ModuleInterfaceFactory callback;

        /**
         * The factory is kept here so that initializeModule2 can create modules lazily.
         */
        private ActivationHandler(PluginListeners.ModuleInterfaceFactory callback) {
            this.callback = callback;
        }

        @Override
        public void prepareFunction(String moduleName, ExecutionContextParcel parcel) throws ModuleException {
            final long id = Binder.clearCallingIdentity();
            prepareModule(moduleName,parcel);
            Binder.restoreCallingIdentity(id);
        }

        @Override
        public void executeFunction(String moduleName, ExecutionContextParcel parcel) throws ModuleException {
            final long id = Binder.clearCallingIdentity();
            executeModule(moduleName,parcel);
            Binder.restoreCallingIdentity(id);
        }

        @Override
        public void cancelFunction(String moduleName, ExecutionContextParcel parcel) throws ModuleException {
            final long id = Binder.clearCallingIdentity();
            cancelModule(moduleName,parcel);
            Binder.restoreCallingIdentity(id);
        }

        @Override
        public void initializeModule2(String moduleName) throws ModuleException {
            final long id = Binder.clearCallingIdentity();
            initializeModule(moduleName, callback);
            Binder.restoreCallingIdentity(id);
        }

        @Override
        public void terminateModule2(String moduleName) throws ModuleException {
            final long id = Binder.clearCallingIdentity();
            terminateModule(moduleName);
            Binder.restoreCallingIdentity(id);
        }
    }

    /**
     * Swaps the thread's context class loader for the module's own loader while module code runs,
     * so lookups through the context loader find the module's classes.
     */
    private void invokeLifecycle(ModuleInterface moduleInterface, PluginModuleContext context,
                                 LifecycleStep type) throws ModuleException {
        //Use the module's own class loader as context class loader while calling into the module
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            ClassLoader clientContextClassLoader = moduleInterface.getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(clientContextClassLoader);
            switch (type) {
                case INITIALIZE:
                    moduleInterface.initialize(context);
                    break;
                case TERMINATE:
                    moduleInterface.terminate(context);
                    break;
                default:
                    break;
            }
        } finally {
            // Restores the previous loader even when the module throws, so the thread is not left
            // with the module's loader.
            Thread.currentThread().setContextClassLoader(previousClassLoader);
        }
    }

    /**
     * Same class-loader handling as invokeLifecycle, but for the three per-call execution steps.
     */
    private void invokeExecution(ModuleInterface exe, ExecutionContext context, LifecycleStep type) throws ModuleException {
        ClassLoader previousClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            //Use the module's own class loader as context class loader while calling into the module
            ClassLoader clientContextClassLoader = exe.getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(clientContextClassLoader);
            switch (type) {
                case PREPARE:
                    exe.prepare(context);
                    break;
                case EXECUTE:
                    exe.execute(context);
                    break;
                case CANCEL:
                    exe.cancel(context);
                    break;
                default:
                    break;
            }
        } finally {
            Thread.currentThread().setContextClassLoader(previousClassLoader);
        }
    }

    /**
     * Called again for a name that is already registered, this returns without creating or
     * initializing anything.
     */
    private void initializeModule(String moduleName, PluginListeners.ModuleInterfaceFactory callback) throws ModuleException {
        // Check if the given module has already been initialized.
        if (getModule(moduleName) != null) {
            return;
        }

        // Create the ModuleInterface implementation through the factory.
        ModuleInterface module = callback.createModuleInterface(getModuleClass(moduleName));
        // When the factory returns null, nothing is registered, and later prepare, execute or
        // cancel calls for that name fail their checkState.
        if (module == null) {
            return;
        }
        //Store moduleName/ModuleInterface mapping
        registerModule(moduleName, module);
        // Invoke lifecycle method.
        PluginModuleContext context = new PluginModuleContext(mPlatform, PluginManager.this, moduleName);
        // Runs after registerModule, so the module can already be found by name while its
        // initialize is running.
        invokeLifecycle(module, context, LifecycleStep.INITIALIZE);

    }

    private void prepareModule(String moduleName, ExecutionContextParcel task) throws ModuleException {
        // Find the module associated with the given module name.
        ModuleInterface module = getModule(moduleName);
        // Throws unless initializeModule has registered this module; the engine must initialize a
        // module before running a function on it.
        Preconditions.checkState(module != null);

        // Invoke execution method.
        ExecutionContext context = new ModuleExecutionContext(PluginManager.this, moduleName, ExecutionAction.PREPARE, task);
        // A new ModuleExecutionContext is built for every call, tagged with the PREPARE phase.
        invokeExecution(module, context, LifecycleStep.PREPARE);
    }

    private void registerModule(String moduleName, ModuleInterface module) {
        Preconditions.checkState(modules != null);

        modules.put(moduleName, module);
    }

    private void executeModule(String moduleName, ExecutionContextParcel task) throws ModuleException {
        // Find the module associated with the given module name.
        ModuleInterface module = getModule(moduleName);
        Preconditions.checkState(module != null);

        // Invoke execution method.
        ExecutionContext context = new ModuleExecutionContext(PluginManager.this, moduleName, ExecutionAction.EXECUTE, task);
        // Same as prepareModule, with EXECUTE as the phase reported back to the engine by the
        // context's callbacks.
        invokeExecution(module, context, LifecycleStep.EXECUTE);
    }

    private String getModuleClass(String moduleName) {
        // Requires activateWithParameters to have stored the parameters first.
        Preconditions.checkState(activationParameters != null);
        return activationParameters.get(moduleName);
    }

    private void cancelModule(String moduleName, ExecutionContextParcel task) throws ModuleException {
        // Find the module associated with the given module name.
        ModuleInterface module = getModule(moduleName);
        Preconditions.checkState(module != null);

        // Invoke execution method.
        ExecutionContext context = new ModuleExecutionContext(PluginManager.this, moduleName, ExecutionAction.CANCEL, task);
        // A CANCEL-phase context refuses to hand out a checkable completion callback, so the
        // module cannot report completion for a cancel.
        invokeExecution(module, context, LifecycleStep.CANCEL);
    }

    @Override
    public void start() {
        // Requires a connection; engine is set only in onConnected.
        Preconditions.checkState(engine != null);

        // Perform engine start request.
        ExceptionParcel<Exception> response;
        try {
            // Example: the engine answers with a parcel holding an exception E. This method then
            // throws PluginRuntimeException(E), the same wrapper it uses for a RemoteException.
            response = Casts.cast(engine.start());
        } catch (RemoteException e) {
            throw new PluginRuntimeException(e);
        }
        if (response == null || !response.hasException()) {
            return;
        }
        Exception exception = response.getException();
        throw new PluginRuntimeException(exception);
    }

    @Override
    public String getPluginName() {
        return mPluginName;
    }


    @Override
    public IEgfwEngineService getService() {
        // Throws once setStopCallback has run; returns null before connection or after terminate.
        checkNotStopping();
        return engine;
    }

    /**
     * Empty body, so nothing happens here; the connection is closed by terminate.
     */
    @Override
    public void disconnect() {
    }

    /**
     * Lombok's SneakyThrows lets the checked exception from the engine's response be thrown
     * without declaring it.
     */
    @Override
    @SneakyThrows
    public void setStopCallback(PluginListeners.StopListener callback) {
        // Set before the state check, so the flag is raised even when no engine is connected and
        // the check then throws.
        stopping.set(true);

        Preconditions.checkState(engine != null);

        // Store stop callback.
        this.stopCallback = callback;

        // Send stop command to the engine and wait for response if no exception is thrown.
        ExceptionParcel<Exception> response;
        try {
            // On success the modules are left running, and the callback waits for
            // notifyEngineStopped.
            response = Casts.cast(engine.stop());
        } catch (RemoteException e) {
            // On a remote failure the modules are terminated here, since no stop notification can
            // be expected from the engine.
            terminateAllModules();
            throw new PluginException(e);
        }
        if (response == null || !response.hasException()) {
            return;
        }

        // Handle exception in response parcel and rethrow.
        Exception exception = response.getException();
        // An engine-side stop error also terminates the modules locally before the exception is
        // rethrown as is.
        terminateAllModules();
        throw exception;
    }

    @Override
    public void attachModules(PluginListeners.ModuleInterfaceFactory moduleInterfaceFactory, ModuleConfigLoader moduleConfigLoader)
            throws Exception {
        // The loaded config becomes the module-name to class-name map used for lazy module
        // creation.
        Map<String, String> config = moduleConfigLoader.getModuleConfig();
        activateWithParameters(moduleInterfaceFactory, config);
    }

    public void activateWithParameters(PluginListeners.ModuleInterfaceFactory callback,Map<String, String> parameters) throws Exception {
        Preconditions.checkState(engine != null);

        // Activate plugin on engine side.
        ExceptionParcel<Exception> response;
        try {
            // The stub holds this manager and the handler; the engine calls back through it to
            // drive the modules.
            IEgfwPluginActivationServiceStubImpl stub = new IEgfwPluginActivationServiceStubImpl(PluginManager.this, new ActivationHandler(callback));
            response = Casts.cast(engine.activatePlugin(stub,mPluginName ));

            // Store parameters for later use.
            activationParameters = parameters;
        } catch (RemoteException e) {
            throw new PluginException(e);
        }
        if (response == null || !response.hasException()) {
            return;
        }
        throw response.getException();
    }

    @Override
    public void startLoad(PluginLoader loader, boolean restart, ExecutorService executor, final EgfwPluginManager.LoadedListener callback) {
        List<TextSourceParcel> dsls = Collections.emptyList();
        if (dsls.isEmpty()) {
            try {
                // Scripts are loaded and sent on the calling thread; an IOException from the
                // loader becomes a PluginRuntimeException.
                dsls = loader.load(restart);
            } catch (IOException e) {
                throw new PluginRuntimeException(e);
            }
        }
        try {
            loadDsls(dsls);
            // Reached only after loadDsls has returned normally; any failure there is wrapped as a
            // PluginRuntimeException.
            callback.onLoaded();
        } catch (Exception e) {
            throw new PluginRuntimeException(e);
        }
    }


    @Override
    public void init(Platform platform, String name, final ReadyListener callback) {
        //Manager can only be initialized once
        Preconditions.checkStateWithMessage(serviceConnection == null, "PluginManager is already initialized or is initializing!!");
        this.mPlatform = platform;
        this.mPluginName = name;

        // Initialise module to interface store
        modules = new HashMap<String, ModuleInterface>();

        // Create the engine connector.

        serviceConnection = factory.createManager();

        // Connect to the service, using the given callback for result handling.
        EngineServiceConnector.ConnectionCallback callbackImplementation = new EngineServiceConnector.ConnectionCallback() {
            @Override
            public void onConnected(IEgfwEngineService service) {
                // A null service is rejected here, before engine is set or the ready listener is
                // told.
                if (service == null) {
                    throw new IllegalArgumentException("Service must not be null!");
                }
                // Wrap the service so that calls are made with the caller identity cleared
                engine = new CallerIdentityEngineService(service);

                notifyReady(callback);
            }

            @Override
            public void onDisconnected() {
                // Losing the connection clears the connector, parameters, modules and engine, so
                // engine calls then fail their checkState until init is run again.
                terminate();
            }

            private void notifyReady(ReadyListener callback) {
                // A null ready listener is allowed and simply skipped.
                if (callback == null) {
                    return;
                }
                callback.onReady();
            }

        };
        // The connection result arrives through callbackImplementation; engine stays null until
        // onConnected runs.
        serviceConnection.connect(callbackImplementation);
    }

    public void loadDsls(List<TextSourceParcel> dsls) throws Exception {
        Preconditions.checkState(engine != null);

        // The list is copied into an array of the same size for the engine call; an empty list
        // sends an empty array.
        TextSourceParcel[] taskScripts = new TextSourceParcel[dsls.size()];
        dsls.toArray(taskScripts);
        // Load the DSLs using the engine manager, and handle any exceptions.
        ExceptionParcel<Exception> response;
        try {
            response = Casts.cast(engine.loadDsls(taskScripts));
        } catch (RemoteException e) {
            throw new PluginException(e);
        }
        if (response == null || !response.hasException()) {
            return;
        }
        // An engine-side load error is rethrown exactly as the engine returned it, while a
        // RemoteException is wrapped in a PluginException.
        throw response.getException();
    }

    @Override
    public void sendRequest(String eventName, Map<String, Object> parameters) throws ResolveException {
        Preconditions.checkState(engine != null);

        ExceptionParcel<ResolveException> response;
        try {
            // Unlike ModuleExecutionContext.fireEvent, this sends no plugin name, transaction id
            // or context, so the event is not tied to any module call.
            response = Casts.cast(engine.fireEvent(null, eventName, null, null, parameters));
        } catch (RemoteException e) {
            throw new PluginRuntimeException(e);
        }
        if (response == null || !response.hasException()) {
            return;
        }
        throw response.getException();
    }


    /**
     * Does nothing unless setStopCallback stored a listener, and each stored listener is called at
     * most once.
     */
    @Override
    public void notifyEngineStopped() {
        if (stopCallback == null) {
            return;
        }

        try {
            stopCallback.onStopped();
        } finally {
            // Always clear the callback, even if the notification fails.
            stopCallback = null;
        }
    }

    @Override
    public void terminate() {

        // Each field is checked for null first, so a repeat call only clears what is still set.
        if (serviceConnection !=null) {
            serviceConnection.disconnect();
            serviceConnection = null;
        }
        if (activationParameters != null) {
            activationParameters.clear();
            activationParameters = null;
        }


        if (modules != null) {
            modules.clear();
            modules = null;
        }
        // Cleared last; getModule and registerModule throw from now on because the module map is
        // already gone.
        engine = null;

    }

}
