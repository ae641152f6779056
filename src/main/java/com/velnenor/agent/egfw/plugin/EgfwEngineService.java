package com.velnenor.agent.egfw.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.ModuleBinder;
import com.velnenor.agent.egfw.engine.dispatch.EventHandler;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.ComponentLoaderManagerImpl;
import com.velnenor.agent.egfw.engine.impl.EngineImpl;
import com.velnenor.agent.egfw.engine.impl.EventBuilder;
import com.velnenor.agent.egfw.engine.impl.InternalEvent;
import com.velnenor.agent.egfw.engine.impl.action.ActionManager;
import com.velnenor.agent.egfw.engine.impl.command.CommandManager;
import com.velnenor.agent.egfw.engine.impl.mode.ExtraManager;
import com.velnenor.agent.egfw.engine.impl.scenario.ScenarioManager;
import com.velnenor.agent.egfw.engine.lang.json.JsonComponentLoader;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.manager.ComponentLoaderManager;
import com.velnenor.agent.egfw.plugin.data.ExceptionParcel;
import com.velnenor.agent.egfw.plugin.data.ExecutionContextParcel;
import com.velnenor.agent.egfw.plugin.data.TextSourceParcel;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import com.velnenor.agent.egfw.util.Casts;

import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The EGFW engine service, bound through the action
 * {@code com.velnenor.agent.egfw.plugin.IEgfwEngineService} by {@code EngineServiceConnector}.
 * Its binder runs one {@link EngineImpl} in this process: {@code activatePlugin} gives the plugin
 * a component loader whose modules forward to the plugin's activation service, {@code loadDsls}
 * loads and resolves the plugin's DSL sources, {@code start} and {@code stop} drive the engine,
 * {@code fireEvent} fires an event of a loaded component, and {@code onComplete}, {@code onError}
 * and {@code onCancel} finish the module calls the plugin reported on.
 */
public class EgfwEngineService extends Service {

    private static final String TAG = "EGFW:EngineService";

    private EngineImpl mEngine;
    private IEgfwPluginActivationService mActivation;
    private String mPluginName;
    private JsonComponentLoader mLoader;

    /** Module calls waiting for the plugin's report, by execution context id. */
    private final Map<String, ExecutionContext> mPending = new ConcurrentHashMap<>();

    private final EventHandler<InternalEvent> mStoppedHandler = new EventHandler<InternalEvent>() {
        @Override
        public void handle(InternalEvent event) {
            if (!"STOPPED".equals(event.getType().getName()) || mActivation == null) {
                return;
            }
            try {
                mActivation.notifyEngineStopped();
            } catch (RemoteException e) {
                Log.errorCategory(TAG, e);
            }
        }
    };

    private final IEgfwEngineService.Stub mBinder = new IEgfwEngineService.Stub() {

        @Override
        public ExceptionParcel start() {
            try {
                engine().start();
                return null;
            } catch (RuntimeException e) {
                return new ExceptionParcel<>(e);
            }
        }

        @Override
        public ExceptionParcel stop() {
            try {
                engine().stop();
                return null;
            } catch (RuntimeException e) {
                return new ExceptionParcel<>(e);
            }
        }

        @Override
        public ExceptionParcel activatePlugin(IEgfwPluginActivationService activationService,
                String pluginName) {
            try {
                activate(activationService, pluginName);
                return null;
            } catch (RuntimeException e) {
                return new ExceptionParcel<>(e);
            }
        }

        @Override
        public ExceptionParcel loadDsls(TextSourceParcel[] scripts) {
            try {
                load(scripts);
                return null;
            } catch (Exception e) {
                return new ExceptionParcel<>(e);
            }
        }

        @Override
        public ExceptionParcel fireEvent(String pluginName, String eventType, String transactionId,
                String context, Map param) {
            try {
                fire(eventType, Casts.<Map<String, Object>>cast(param));
                return null;
            } catch (ResolveException e) {
                return new ExceptionParcel<>(e);
            }
        }

        @Override
        public ExceptionParcel onComplete(String pluginName, String contextId, String phase) {
            ExecutionContext context = mPending.remove(contextId);
            try {
                if (context != null) {
                    context.getCheckableCompletionCallback().onComplete();
                }
                return null;
            } catch (FrameworkException e) {
                return new ExceptionParcel<>(e);
            }
        }

        @Override
        public ExceptionParcel onError(String pluginName, String contextId, String phase,
                String message) {
            ExecutionContext context = mPending.remove(contextId);
            try {
                if (context != null) {
                    context.getCheckableCompletionCallback().onError(new ModuleException(message));
                }
                return null;
            } catch (FrameworkException e) {
                return new ExceptionParcel<>(e);
            }
        }

        @Override
        public ExceptionParcel onCancel(String pluginName, String contextId, String phase) {
            ExecutionContext context = mPending.remove(contextId);
            try {
                if (context != null) {
                    context.getCheckableCompletionCallback().onCancel();
                }
                return null;
            } catch (FrameworkException e) {
                return new ExceptionParcel<>(e);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mEngine = new EngineImpl();
        // The managers that run the loaded rules: commands, actions, scenarios, modes, and the
        // components of DSLs loaded while the engine runs.
        mEngine.addManager(new CommandManager());
        mEngine.addManager(new ActionManager());
        mEngine.addManager(new ScenarioManager());
        mEngine.addManager(new ExtraManager());
        mEngine.addManager(new ComponentLoaderManagerImpl());
        mEngine.addHandler(mStoppedHandler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mEngine != null) {
            mEngine.removeHandler(mStoppedHandler);
            mEngine.dispose();
            mEngine = null;
        }
        mPending.clear();
        super.onDestroy();
    }

    private synchronized EngineImpl engine() {
        if (mEngine == null) {
            throw new IllegalStateException("engine service destroyed");
        }
        return mEngine;
    }

    /**
     * Gives the plugin its own component loader; a second activation of the same plugin keeps the
     * loader it has.
     */
    private synchronized void activate(IEgfwPluginActivationService activationService,
            String pluginName) {
        if (activationService == null || pluginName == null) {
            throw new IllegalArgumentException("activation service and plugin name required");
        }
        mActivation = activationService;
        if (mLoader != null && pluginName.equals(mPluginName)) {
            return;
        }
        mPluginName = pluginName;
        mLoader = new JsonComponentLoader(engine().getComponentLoader(), pluginName, true);
        mLoader.setBinder(new ModuleBinder() {
            @Override
            public ModuleInterface bind(Component component) {
                return new RemoteModule(component.getName());
            }
        });
    }

    private synchronized void load(TextSourceParcel[] scripts) throws Exception {
        if (mLoader == null) {
            throw new IllegalStateException("no plugin activated");
        }
        for (TextSourceParcel script : scripts) {
            try (Reader reader = script.openReader()) {
                mLoader.load(reader, false);
            }
        }
        mLoader.resolve();
        // DSLs loaded after start have their components started here; before start, the engine
        // starts them itself.
        if (engine().isStarted()) {
            engine().getManager(ComponentLoaderManager.class).register(mLoader);
        }
    }

    /**
     * Fires "Plugin.Component.Category.Type" on that component of the plugin, or "Category.Type" on
     * the loaded component that defines the category; a name without a category part (".Type")
     * names a type of the plugin's own category.
     */
    private void fire(String eventType, Map<String, Object> parameters) throws ResolveException {
        if (eventType == null) {
            throw new ResolveException("event type missing");
        }
        int dot = eventType.lastIndexOf('.');
        String category = dot > 0 ? eventType.substring(0, dot) : mPluginName;
        String type = eventType.substring(dot + 1);
        String[] names = category.split("\\.");
        category = names[names.length - 1];
        ComponentImpl owner = null;
        JsonComponentLoader loader = mLoader;
        if (loader != null) {
            for (ComponentImpl component : loader.getComponents()) {
                try {
                    if (names.length == 3 && !component.getName().equals(names[1])) {
                        continue;
                    }
                    component.findEventCategoryByName(category);
                    owner = component;
                    break;
                } catch (ResolveException e) {
                    // not defined by this component
                }
            }
        }
        if (owner == null) {
            throw new ResolveException("event category " + category + " not found");
        }
        EventBuilder builder = new EventBuilder().component(owner).categoryName(category)
                .typeName(type);
        if (parameters != null) {
            for (Map.Entry<String, Object> e : parameters.entrySet()) {
                builder.parameter(e.getKey(), e.getValue());
            }
        }
        builder.fire();
    }

    /**
     * A module of the plugin: each call goes to the plugin's activation service; an execution
     * call stays pending until the plugin reports its end through onComplete, onError or
     * onCancel.
     */
    private final class RemoteModule implements ModuleInterface {

        private final String mName;

        RemoteModule(String name) {
            mName = name;
        }

        private IEgfwPluginActivationService activation() throws ModuleException {
            IEgfwPluginActivationService service = mActivation;
            if (service == null) {
                throw new ModuleException("plugin not activated");
            }
            return service;
        }

        private void check(ExceptionParcel parcel) throws ModuleException {
            if (parcel != null && parcel.hasException()) {
                Exception e = parcel.getException();
                throw e instanceof ModuleException ? (ModuleException) e : new ModuleException(e);
            }
        }

        @Override
        public void prepare(ExecutionContext context) throws ModuleException {
            mPending.put(context.getID().toString(), context);
            try {
                check(activation().prepareFunction(mName, new ExecutionContextParcel(context)));
            } catch (RemoteException e) {
                mPending.remove(context.getID().toString());
                throw new ModuleException(e);
            }
        }

        @Override
        public void execute(ExecutionContext context) throws ModuleException {
            mPending.put(context.getID().toString(), context);
            try {
                check(activation().executeFunction(mName, new ExecutionContextParcel(context)));
            } catch (RemoteException e) {
                mPending.remove(context.getID().toString());
                throw new ModuleException(e);
            }
        }

        @Override
        public void cancel(ExecutionContext context) throws ModuleException {
            try {
                check(activation().cancelFunction(mName, new ExecutionContextParcel(context)));
            } catch (RemoteException e) {
                throw new ModuleException(e);
            }
        }

        @Override
        public void initialize(ModuleContext context) throws ModuleException {
            try {
                check(activation().initializeModule(mName));
            } catch (RemoteException e) {
                throw new ModuleException(e);
            }
        }

        @Override
        public void terminate(ModuleContext context) throws ModuleException {
            try {
                check(activation().terminateModule(mName));
            } catch (RemoteException e) {
                throw new ModuleException(e);
            }
        }
    }
}
