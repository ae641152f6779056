/*
 * Runs the engine lifecycle for an app on a dedicated HandlerThread. Start and stop are enqueued
 * in a KeyedTaskQueue under the keys "StartEngine" and "StopEngine", and each path later passes
 * that key to complete. Starting creates the engine and waits for its ready callback. It then
 * starts it, replays buffered locale requests, loads module config, attaches modules and begins
 * loading DSL sources. Stopping detaches the engine, waits for its stop callback, then disconnects
 * and terminates it. The engine and pending-locale state are touched only on the controller
 * thread, which checkControllerThread enforces, while listener callbacks are posted to the main
 * looper.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Controls the {@code EGFW} engine for apps.
 *
 * <p>
 * This class can easily manage the behavior of {@code EGFW} engine.
 * You can start the {@code EGFW} engine by calling {@link PluginController#start} command.
 * {@link EngineListener#engineStarted} is called if the engine is started properly,
 * otherwise it will be stopped automatically.
 * You can see {@link Builder} methods for detail options to start the engine.
 * </p>
 *
 */
public final class PluginController implements PluginControl {
    private Context mContext;
    private ModuleProvider moduleProvider;
    private EngineListener listener;
    private List<String> paths;
    private List<DirectoryType> directoryTypes;
    private boolean allowReuse;
    /**
     * Request name to parameter map, buffered while no engine exists; only ".SetLocale" is stored,
     * so a later setLocale overwrites an earlier one.
     */
    private Map<String, Map<String, Object>> pendingLocales;
    private Platform mPlatform;
    /**
     * Built on controllerExecutor, so queued start and stop tasks run on the controller thread.
     */
    private KeyedTaskQueue taskQueue;
    /**
     * Posts to the builder's main-looper handler, so EngineListener methods run on the app's main
     * thread.
     */
    private ThreadExecutor callbackExecutor;
    /**
     * Posts to controllerThread; its checkThread guards every method that reads or writes engine
     * state.
     */
    private ThreadExecutor controllerExecutor;
    private EngineFactory engineFactory;

    interface ThreadExecutor {
        void post(Runnable task);
        void checkThread();
    }

    private static class ControllerExecutor implements ThreadExecutor {
        private Handler mHandler;

        ControllerExecutor(Handler handler) {
            mHandler = Preconditions.checkNotNull(handler);
        }

        @Override
        public void post(Runnable task) {
            mHandler.post(task);
        }

        @Override
        public void checkThread() {
            // Compares loopers by identity, so any call from a thread other than controllerThread
            // fails fast.
            if (mHandler.getLooper() != Looper.myLooper()) {
                throw new IllegalStateException("Should run on controller's thread!");
            }
        }
    }

    /**
     * Started in the constructor and quit only from finalize.
     */
    private HandlerThread controllerThread;

    /**
     * A set of callbacks for {@code EGFW} engine.
     *
     */
    public interface EngineListener {
        /**
         * Called when the engine is started successfully.
         */
        void engineStarted();

        /**
         * Called when the engine is stopped.
         */
        void engineStopped();
    }

    /**
     * The interface called by {@code EGFW} engine when the native module is needed.
     *
     */
    public interface ModuleProvider {
        /**
         * Called when {@code EGFW} engine needs a native module with identical name.
         *
         * @param name
         *        The requested identifier of native module.
         * @return An interface to the requested native module.
         */
        ModuleInterface instantiationRequest(String name);
    }

    /**
     * Builder for {@link PluginController} that offers detailed options.
     *
     */
    public static class Builder {
        /**
         * Default source path, searched under each allowed directory type.
         */
        private String[] paths = {
                "dsl"
        };
        /**
         * Search order for sources; the constructor drops EXTERNAL unless allowExternal is set.
         */
        private DirectoryType[] directoryTypes = {
                DirectoryType.EXTERNAL, DirectoryType.INTERNAL, DirectoryType.ASSETS
        };
        /**
         * Both flags default to false, so by default only INTERNAL and ASSETS are searched.
         */
        private boolean allowExternal;
        private boolean allowReuse;
        private Context mContext;
        private EngineListener listener;
        private ModuleProvider moduleProvider;
        private Platform mPlatform;
        private Handler mHandler;

        /**
         * Class initialization.
         *
         * @param context
         *        Instance of the application context.
         */
        public Builder(Context context) {
            Preconditions.checkNotNull(context, "Context must not be null!");
            mContext = context;
            // Bound to the main looper; later used as the callback handler.
            mHandler = new Handler(mContext.getMainLooper());
        }

        /**
         * Sets the listener for engine callbacks.
         *
         * @param listener
         *        Instance of a new listener.
         */
        public Builder setListener(EngineListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Registers a {@link ModuleProvider} to handle module initialization requests.
         *
         * @param provider
         *        Instance of a new {@link ModuleProvider}.
         */
        public Builder setModuleProvider(ModuleProvider provider) {
            this.moduleProvider = provider;
            return this;
        }

        /**
         * Sets the platform used by the {@code EGFW} engine.
         *
         * @param platform
         *        The platform to be used.
         */
        public Builder setPlatform(Platform platform) {
            this.mPlatform = platform;
            return this;
        }

        /**
         * Creates the {@link PluginController}.
         */
        public PluginControl build() {
            return new PluginController(this);
        }
    }

    /**
     * The constructor starts controllerThread before asking for its looper, because a
     * HandlerThread provides a looper only after start.
     */
    private PluginController(Builder builder) {
        this.mContext = builder.mContext;
        this.moduleProvider = builder.moduleProvider;
        this.listener = builder.listener;
        this.paths = Arrays.asList(builder.paths);
        // Copied into an ArrayList because the fixed-size list from Arrays.asList would throw on
        // the remove below.
        this.directoryTypes = new ArrayList<>(Arrays.asList(builder.directoryTypes));
        if (!builder.allowExternal) {
            directoryTypes.remove(DirectoryType.EXTERNAL);
        }
        this.allowReuse = builder.allowReuse;
        this.mPlatform = builder.mPlatform;
        controllerThread = new HandlerThread("ControllerThread");
        controllerThread.start();
        controllerExecutor = createExecutor(new Handler(controllerThread.getLooper()));
        callbackExecutor = createExecutor(builder.mHandler);
        this.engineFactory = new DefaultEngineFactory(builder.mContext);
        this.taskQueue = new KeyedTaskQueue(controllerExecutor);
    }

    /**
     * Non-null from createEngine until stopEngine clears it; read and written only on the
     * controller thread.
     */
    private EgfwPluginManager engine;

    @Override
    public void start() {
        taskQueue.enqueue("StartEngine", new Runnable() {
            @Override
            public void run() {
                startEngine();
            }
        });
    }

    private void startEngine() {
        checkControllerThread();
        // An engine already exists, so no second one is created.
        if (engine != null) {
            return;
        }
        createEngine(new EgfwPluginManager.ReadyListener() {
            @Override
            public void onReady() {
                // Reposted so initializeEngine runs on the controller thread, which it checks on
                // entry.
                postToController(new Runnable() {
                    @Override
                    public void run() {
                        initializeEngine();
                    }
                });
            }
        });
    }

    @Override
    public void stop() {
        taskQueue.enqueue("StopEngine", new Runnable() {
            @Override
            public void run() {
                stopEngine();
            }
        });
    }

    private void stopEngine() {
        checkControllerThread();
        if (engine == null) {
            return;
        }
        // The field is cleared before the asynchronous stop, so a later start creates a fresh
        // engine and setLocale buffers again instead of reaching the stopping one.
        final EgfwPluginManager stopping = engine;
        engine = null;
        stopEngineAsync(stopping, new PluginListeners.StopListener() {
            @Override
            public void onStopped() {
                postToController(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: the engine is torn down before the listener hears of it,
                        // and the stop key is completed last.
                        shutdownEngine(stopping);
                        notifyEngineStopped();
                        taskQueue.complete("StopEngine");
                    }
                });
            }
        });
    }

    /**
     * Triggers the engine initialization.
     */
    private void initializeEngine() {
        checkControllerThread();
        // The engine was stopped between creation and readiness, so only the start key is
        // released.
        if (engine == null) {
            taskQueue.complete("StartEngine");
            return;
        }
        engine.start();
        // Locales set before the engine existed are sent right after start and before modules are
        // attached.
        if (hasPendingLocales()) {
            applyPendingRequests(pendingLocales);
            pendingLocales = null;
        }
        try {
            // All references are resolved only when external sources are allowed.
            boolean resolveAllReferences = directoryTypes.contains(DirectoryType.EXTERNAL);
            ModuleConfigLoader configLoader = new ModuleConfigLoader(mContext, null);
            configLoader.loadConfigWithDefaults(resolveAllReferences);
            engine.attachModules(new PluginListeners.ModuleInterfaceFactory() {
                @Override
                public ModuleInterface createModuleInterface(String module) {
                    // Fails only when the engine actually requests a module and no ModuleProvider
                    // was set on the builder. A null module name yields null without consulting
                    // the provider.
                    Preconditions.checkNotNull(moduleProvider);
                    if (module == null) {
                        return null;
                    }
                    return moduleProvider.instantiationRequest(module);
                }
            }, configLoader);
            PluginLoader pluginLoader =
                    new PluginLoader(mContext, paths, directoryTypes);
            // Each start gets its own single-thread executor for source loading.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            engine.startLoad(pluginLoader, allowReuse, executorService,
                    new EgfwPluginManager.LoadedListener() {
                        @Override
                        public void onLoaded() {
                            postToController(new Runnable() {
                                @Override
                                public void run() {
                                    // The start key is completed before the listener is notified.
                                    taskQueue.complete("StartEngine");
                                    notifyEngineStarted();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            taskQueue.complete("StartEngine");
            stop();
        }
    }

    private boolean hasPendingLocales() {
        checkControllerThread();
        return pendingLocales != null;
    }

    private void notifyEngineStarted() {
        checkControllerThread();
        if (listener == null) {
            return;
        }
        postToCallback(new Runnable() {
            @Override
            public void run() {
                listener.engineStarted();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        if (controllerThread != null) {
            // quitSafely lets messages already due on the controller thread finish before its
            // looper ends.
            controllerThread.quitSafely();
            controllerThread = null;
        }
        super.finalize();
    }

    private void checkControllerThread() {
        controllerExecutor.checkThread();
    }

    private void createEngine(EgfwPluginManager.ReadyListener readyListener) {
        checkControllerThread();
        if (engine != null) {
            return;
        }
        try {
            // The engine is assigned before init, so if metadata fails, the stop enqueued below
            // finds and shuts down that engine.
            engine = engineFactory.createEngine();
            PluginMetaData metaData = new PluginMetaData(mContext);
            engine.init(mPlatform, metaData.getName(), readyListener);
        } catch (PluginMetaDataException e) {
            taskQueue.complete("StartEngine");
            stop();
        }
    }

    private void shutdownEngine(EgfwPluginManager manager) {
        checkControllerThread();
        if (manager == null) {
            return;
        }
        try {
            // terminate runs in finally, so it is called whether or not disconnect succeeds.
            manager.disconnect();
        } catch (RemoteException e) {
            // A failed disconnect is ignored; the engine is terminated below anyway.
        } finally {
            manager.terminate();
        }
    }

    private void stopEngineAsync(EgfwPluginManager engine,
                                 PluginListeners.StopListener stopListener) {
        // If registering the callback throws, the engine is shut down immediately and the listener
        // is invoked directly instead of waiting for the engine.
        try {
            engine.setStopCallback(stopListener);
        } catch (Exception e) {
            shutdownEngine(engine);
            taskQueue.complete("StopEngine");
            stopListener.onStopped();
        }
    }

    private void applyPendingRequests(Map<String, Map<String, Object>> pendingLocales) {
        checkControllerThread();
        // Replays each buffered request; callers clear the map afterwards.
        for (Map.Entry<String, Map<String, Object>> entry : pendingLocales.entrySet()) {
            sendRequest(entry.getKey(), entry.getValue());
        }
    }

    private void setLocaleOnController(String localeName, String characterName) {
        checkControllerThread();
        Map<String, Object> values = new HashMap<>();
        values.put("LocaleName", localeName);
        values.put("CharacterName", characterName);
        // With an engine, the request goes out at once; without one, it is buffered for
        // initializeEngine.
        if (engine != null) {
            sendRequest(".SetLocale", values);
        } else {
            if (pendingLocales == null) {
                pendingLocales = new HashMap<>();
            }
            pendingLocales.put(".SetLocale", values);
        }
    }

    @Override
    public void setLocale(final String localeName, final String characterName) {
        // Not routed through taskQueue; it runs on the controller thread in posting order relative
        // to other controller tasks.
        postToController(new Runnable() {
            @Override
            public void run() {
                setLocaleOnController(localeName, characterName);
            }
        });
    }

    private ThreadExecutor createExecutor(Handler mainHandler) {
        return new ControllerExecutor(mainHandler);
    }

    private void sendRequest(String id, Map<String, Object> parameters) {
        checkControllerThread();
        // Callers must ensure an engine exists; setLocaleOnController and initializeEngine check
        // this first.
        Preconditions.checkNotNull(engine);
        try {
            engine.sendRequest(id, parameters);
        } catch (ResolveException e) {
            // A ResolveException becomes an unchecked InternalError with the original as its
            // cause, thrown on the controller thread.
            throw (InternalError) new InternalError().initCause(e);
        }
    }

    private void notifyEngineStopped() {
        checkControllerThread();
        if (listener == null) {
            return;
        }
        postToCallback(new Runnable() {
            @Override
            public void run() {
                listener.engineStopped();
            }
        });
    }

    private void postToController(Runnable task) {
        controllerExecutor.post(task);
    }

    private void postToCallback(Runnable task) {
        callbackExecutor.post(task);
    }
}
