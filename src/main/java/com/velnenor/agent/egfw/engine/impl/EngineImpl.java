/*
 * Owns one engine's lifecycle: the constructor takes an instance number and a thread factory, then
 * builds an internal event queue running on its own thread, a system component loader holding the
 * single system component, an empty manager list and an extension map. start resolves the loader,
 * runs the event and trigger queues on the system component's executor, then on a new
 * single-thread control executor initializes managers, starts components and fires
 * System.INITIALIZED and Engine.STARTED. stop submits the reverse sequence to that same control
 * executor, so it always runs after the start sequence has finished. The mutable fields are shared
 * across threads and most lifecycle changes happen under the reentrant mLockRunning. dispose
 * releases every resource and clears the references.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.ComponentLoader;
import com.velnenor.agent.egfw.engine.Disposable;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.EngineException;
import com.velnenor.agent.egfw.engine.EngineRuntimeException;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Manager;
import com.velnenor.agent.egfw.engine.ModuleBinder;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.dump.DumpSink;
import com.velnenor.agent.egfw.engine.debug.CallContextBuilder;
import com.velnenor.agent.egfw.engine.dispatch.EventHandler;
import com.velnenor.agent.egfw.engine.dispatch.MessageDispatcher;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver.LoadedComponent;
import com.velnenor.agent.egfw.engine.lang.LanguageVersion;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.mode.ModeChanger;
import com.velnenor.agent.egfw.engine.record.RecordManager;
import com.velnenor.agent.egfw.engine.statistics.StatisticsManager;
import com.velnenor.agent.egfw.engine.h.ThreadFactories.PoolFactory;
import com.velnenor.agent.egfw.engine.util.DisposableExecutorService;
import com.velnenor.agent.egfw.engine.util.Transformer;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The {@code Engine} implementation class.
 */
public class EngineImpl implements Disposable, Engine {

    /**
     * Each constructed engine takes the next value through getAndIncrement, so the first engine in
     * the JVM is #0 and the third is #2. The number appears in trace messages and in exception
     * text.
     */
    private static final AtomicInteger sInstanceCounter = new AtomicInteger(0);

    /**
     * System component loader class with restriction.
     */
    static class SystemComponentLoader extends BaseComponentLoader {

        private EngineImpl mEngine;

        private SystemComponent mComponent;

        /**
         * mEngine is assigned first because realizeExecutorService later reaches the engine
         * through getEngine. setBinder(null) goes through the override below and stores
         * ModuleBinder.NULL, so the loader never holds a null binder. The loader already holds its
         * one system component when the engine receives it.
         */
        SystemComponentLoader(EngineImpl engine) {
            mEngine = engine;
            setBinder(null);
            mComponent = new SystemComponent(this);
            add(mComponent);
        }

        @Override
        protected LanguageResolver createResolver() {
            // Components cannot be resolved from source through this loader; its only component is
            // the one added in the constructor.
            throw new UnsupportedOperationException("#createResolver not supported");
        }

        @Override
        public EngineImpl getEngine() {
            return mEngine;
        }

        SystemComponent getSystemComponent() {
            return mComponent;
        }

        @Override
        protected LoadedComponent loadUnresolved(Reader reader) {
            throw new UnsupportedOperationException("#loadUnresolved not supported");
        }

        @Override
        public void setBinder(ModuleBinder binder) {
            // A null binder is replaced by ModuleBinder.NULL, so callers may pass null to mean "no
            // binder".
            super.setBinder(binder == null ? ModuleBinder.NULL : binder);
        }
    }

    /**
     * Global-scope component that carries engine-wide configuration and the four lifecycle event
     * types. It owns the executor on which the engine's event and trigger queues run. Its initial
     * properties come from the process environment and the system properties.
     */
    static class SystemComponent extends ComponentImpl {
        private static final long serialVersionUID = -7007717516683387623L;

        SystemComponent(SystemComponentLoader loader) {
            super(loader, "World", "Module", true, LanguageVersion.LAST,
                    null, null, getProperties());
            // start and stop fire STARTED, STOPPED, INITIALIZED and TERMINATING by these category
            // and type names from this component, so they are registered here, at construction.
            // The Engine pair is registered as internal events and the System pair as ordinary
            // events.
            InternalEvent.bulkRegister(this, "Engine", "STARTED", "STOPPED");
            EventImpl.bulkRegister(this, "System", "INITIALIZED", "TERMINATING");
        }

        /**
         * Environment variables are copied first and system properties second. A system property
         * with the same name as an environment variable overwrites it. For example, env FOO=a and
         * -DFOO=b leave FOO=b. System properties whose key is not a String are skipped, because
         * the map is keyed by String.
         */
        private static Map<String, Object> getProperties() {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.putAll(System.getenv());
            for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
                Object key = property.getKey();
                if (!(key instanceof String)) {
                    continue;
                }
                Object value = property.getValue();
                properties.put((String) key, value);
            }
            return properties;
        }

        @Override
        Future<Void> initializeInterface() {
            return null;
        }

        @Override
        ExecutorService realizeExecutorService() {
            ExecutorService service = getExecutorService();
            if (service == null) {
                SystemComponentLoader loader = (SystemComponentLoader)getComponentLoader();
                EngineImpl engine = loader.getEngine();
                PoolFactory factory = engine.getThreadFactory();
                DisposableExecutorService disposable =
                        new DisposableExecutorService(Executors.newCachedThreadPool(factory));
                renameThread(disposable);
                setExecutorService(disposable);
                service = disposable;
            }
            return service;
        }
    }

    /** The internal event queue. */
    private MessageDispatcher<InternalEvent> mInternalQueue;

    /** The event dispatcher. */
    private EventQueue mEventQueue;

    /** The trigger dispatcher. */
    private TriggerQueue mTriggerQueue;

    /** Component loader. */
    private SystemComponentLoader mLoader;

    /** Registered managers. */
    private List<Manager> mManagers;

    /** Generic extensions. */
    private Map<Class<?>, Object> mExtensions;

    /** System component for global settings. */
    private SystemComponent mSystem;

    /** The internal executor service. */
    private ExecutorService mInternalExecutor;

    /** The debug context builder. */
    private CallContextBuilder mDebug;

    /** The control executor. */
    private ExecutorService mControl;

    /**
     * A no-op handler that startQueues attaches to the event queue and stopQueues detaches.
     * Removal relies on this being the same instance each time, which is why it is held in a
     * field.
     */
    private EventHandler<Event> mEventLog = new EventHandler<Event>() {
        @Override
        public void handle(Event event) {
        }
    };

    /** The lock for globally prevent conflicting methods of engine. */
    private final Lock mLockRunning = new ReentrantLock();

    /** The engine instance number. */
    private final int mInstanceNumber;

    /** The thread factory for all modules in this engine. */
    private final PoolFactory mThreadFactory;

    /**
     * Constructs with default property values.
     */
    public EngineImpl() {
        // Numbers are unique across threads because the counter is atomic.
        mInstanceNumber = sInstanceCounter.getAndIncrement();
        // Must run before initialize, which uses mThreadFactory for the internal executor. Because
        // createThreadFactory is overridable and is called from the constructor, an override runs
        // before the subclass's own field initializers.
        mThreadFactory = createThreadFactory();
        initialize();
    }

    /**
     * Returns a copy taken under the lock, so callers iterate without holding it. A manager added
     * during that iteration does not disturb the loop. After dispose, mManagers is null and an
     * empty list is returned.
     */
    private List<Manager> getSafeManagerList() {
        mLockRunning.lock();
        try {
            if (mManagers == null) {
                return Collections.emptyList();
            }
            return new ArrayList<Manager>(mManagers);
        } finally {
            mLockRunning.unlock();
        }
    }

    /**
     * Works in two passes over the loader's components. The first pass issues start on every
     * component not yet started, handing it the given dispatcher only if it has none of its own.
     * The second pass waits on each component that still does not report started. Failures are
     * logged and the loop continues, so one failing component does not block the others. The
     * second pass catches Throwable, not only FrameworkException.
     */
    private void startComponents(final BaseComponentLoader loader,
            final MessageDispatcher<Event> dispatcher) {

        applyToComponents(loader, new Transformer<Component, Collection<Void>>() {
            @Override
            public Collection<Void> apply(Component item) {
                ComponentImpl component = (ComponentImpl) item;
                if (component.isStarted()) {
                    return null;
                }
                if (component.getMessageDispatcher() == null) {
                    component.setMessageDispatcher(dispatcher);
                }
                try {
                    component.start();
                } catch (FrameworkException e) {
                    Log.error(e);
                }
                return null;
            }
        });
        applyToComponents(loader, new Transformer<Component, Collection<Void>>() {
            @Override
            public Collection<Void> apply(Component item) {
                ComponentImpl component = (ComponentImpl) item;
                if (component.isStarted()) {
                    return null;
                }
                try {
                    component.waitForStarted();
                } catch (Throwable e) {
                    Log.error(e);
                }
                return null;
            }
        });
    }

    /**
     * Mirrors startComponents in two passes: stop everything that is started, then wait on
     * whatever still reports started. The dispatcher is cleared only when it is the one this
     * engine handed out, so a component that was given its own dispatcher elsewhere keeps it.
     * Errors are logged per component.
     */
    private void stopComponents(final ComponentLoader loader,
            final MessageDispatcher<Event> dispatcher) {

        applyToComponents((BaseComponentLoader) loader,
                new Transformer<Component, Collection<Void>>() {
            @Override
            public Collection<Void> apply(Component item) {
                ComponentImpl component = (ComponentImpl) item;
                if (!component.isStarted()) {
                    return null;
                }
                try {
                    if (component.getMessageDispatcher() == dispatcher) {
                        component.setMessageDispatcher(null);
                    }
                    component.stop();
                } catch (FrameworkException e) {
                    Log.error(e);
                }
                return null;
            }
        });
        applyToComponents((BaseComponentLoader) loader,
                new Transformer<Component, Collection<Void>>() {
            @Override
            public Collection<Void> apply(Component item) {
                ComponentImpl component = (ComponentImpl) item;
                if (!component.isStarted()) {
                    return null;
                }
                try {
                    component.waitForStopped();
                } catch (Throwable e) {
                    Log.error(e);
                }
                return null;
            }
        });
    }

    /**
     * Handlers registered here receive internal events such as Engine.STARTED and Engine.STOPPED,
     * which start and stop post to mInternalQueue.
     */
    public void addHandler(EventHandler<InternalEvent> handler) {
        mInternalQueue.addHandler(handler);
    }

    /**
     * Adds a manager.
     *
     * A manager attached directly to the engine has the same scope as the
     * engine. The manager is removed when the engine is disposed.
     *
     * @param manager the manager
     * @see #dispose()
     */
    public void addManager(Manager manager) {
        // Null is rejected before the lock is taken. Managers keep their insertion order:
        // startManagers initializes them in that order and stopManagers terminates them in the
        // reverse order.
        Preconditions.checkNotNull(manager);
        mLockRunning.lock();
        try {
            mManagers.add(manager);
        } finally {
            mLockRunning.unlock();
        }
    }

    /**
     * Applies to components with the given transformer.
     *
     * @param loader loader whose components are visited.
     * @param transformer transformer instance.
     */
    protected <T> Collection<T> applyToComponents(BaseComponentLoader loader,
            Transformer<Component, Collection<T>> transformer) {
        if (loader == null) {
            // The message carries the engine number, for example "EGFW engine #0".
            throw new IllegalArgumentException("EGFW engine #" + mInstanceNumber);
        }
        if (transformer == null) {
            throw new IllegalArgumentException();
        }

        // The type of the merged collection is fixed by the first non-null result. A List gives an
        // ArrayList, a Set gives a HashSet, and any other collection gives an ArrayList. Later
        // results are merged with addAll, so under a HashSet duplicates are dropped. For example,
        // {a} followed by [a, b] gives {a, b}. Null results are ignored.
        Collection<T> result = null;
        for (ComponentImpl component : loader.getComponents(true)) {
            Collection<T> single = transformer.apply(component);
            if (result != null) {
                if (single != null) {
                    result.addAll(single);
                }
            } else if (single instanceof List) {
                result = new ArrayList<T>(single);
            } else if (single instanceof Set) {
                result = new HashSet<T>(single);
            } else if (single != null) {
                result = new ArrayList<T>(single);
            }
        }

        // When every transformer returns null or an empty collection, the shared immutable empty
        // list is returned, not a new mutable collection.
        if ((result == null) || result.isEmpty()) {
            return Collections.emptyList();
        }

        return result;
    }

    @Override
    public <T> Collection<T> applyToComponents(Transformer<Component, Collection<T>> transformer)
            throws FrameworkException {
        return applyToComponents(mLoader, transformer);
    }

    /**
     * Creates group thread pool factory for engine.
     *
     * @return group thread pool factory object.
     */
    protected PoolFactory createThreadFactory() {
        SecurityManager sm = System.getSecurityManager();
        // The parent group is the SecurityManager's group when one is installed, and otherwise the
        // calling thread's group.
        ThreadGroup tg = (sm != null) ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();

        // Each call creates a new "EGFW" group with an "Engine" group nested inside it. Every
        // thread made by the returned factory belongs to that inner group.
        ThreadGroup ti = new ThreadGroup(tg, "EGFW");
        ThreadGroup te = new ThreadGroup(ti, "Engine");
        return new PoolFactory(te);
    }

    /**
     * Sets engine debug core and returns {@code this} object (Fluent interface).
     *
     * @param hub the debug core building hub to use
     * @return {@code this}
     */
    public EngineImpl debugCore(CallContextBuilder hub) {
        setDebugCore(hub);
        return this;
    }

    @Override
    public void dispose() {

        // Holding the lock keeps dispose from interleaving with start, stop or the other locked
        // accessors.
        mLockRunning.lock();
        try {

            try {
                // Resources are released in this order: queues, extensions, managers, loaders,
                // executors, internal queue, debug core and control executor. Any Throwable is
                // swallowed so that the references below are always cleared.
                Utilities.dispose(
                        mTriggerQueue,
                        mEventQueue,
                        mExtensions,
                        mManagers,
                        mLoader,
                        mSystem,
                        mInternalExecutor,
                        mInternalQueue,
                        mDebug,
                        mControl);
            } catch (Throwable e) {
                // Disposal errors are ignored; the references are cleared anyway.
            }
            // Clearing mInternalExecutor also makes finalize skip a second dispose. With the
            // queues cleared, isStarted reports false from here on.
            mTriggerQueue = null;
            mEventQueue = null;
            mExtensions = null;
            mManagers = null;
            mLoader = null;
            mSystem = null;
            mInternalExecutor = null;
            mInternalQueue = null;
            mDebug = null;

            mControl = null;

        } finally {
            mLockRunning.unlock();
        }
    }

    public DumpSink dump() {
        // Relies on a debug core having been set through setDebugCore or debugCore. When the
        // builder yields null, nothing is dumped and null is returned.
        DumpSink callContext = mDebug.build();
        if (callContext == null) {
            return null;
        }

        // Each component writes into its own child of "components", named by its full name.
        final DumpSink components = callContext.child("components");
        applyToComponents(mLoader, new Transformer<Component, Collection<Void>>() {
            @Override
            public Collection<Void> apply(Component component) {
                ComponentImpl c = (ComponentImpl) component;
                DumpSink dump = components.child(c.getFullName());
                c.dump(dump);
                return null;
            }
        });

        // The event queue exists only after start, so its section is added only then.
        if (mEventQueue != null) {
            final DumpSink eventDispatcher = callContext.child("eventdispatcher");
            mEventQueue.dump(eventDispatcher);
        }

        return callContext;
    }

    public void dump(PrintWriter out) {
        // getManager returns the first registered manager of each type. The "ModeChanger:" header
        // is printed even when no mode changer is registered, while the record and statistics
        // sections are printed only when their managers exist.
        ModeChanger modeChanger = getManager(ModeChanger.class);
        out.println("ModeChanger:");
        if (modeChanger != null) {
            out.println("  Current Mode: " + modeChanger.getCurrentMode());
        }

        RecordManager recordManager = getManager(RecordManager.class);
        if (recordManager != null) {
            recordManager.getRecords().dump(out);
        }

        StatisticsManager statisticsManager = getManager(StatisticsManager.class);
        if (statisticsManager != null) {
            statisticsManager.getStatistics().dump(out);
        }
    }

    /**
     * Sets executor service to system component and returns {@code this} object (Fluent interface)
     *
     * @param executorService executor service to configure
     * @return {@code this}
     * @see #getConfiguration(String)
     * @see #setExecutorService(ExecutorService)
     */
    public EngineImpl executorService(ExecutorService executorService) {
        // Takes effect for the queues only if called before start. realizeExecutorService keeps a
        // service that is already set and creates its own only when none is.
        mSystem.setExecutorService(executorService);
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The lock is reentrant, so dispose can take it again here. mInternalExecutor is
            // non-null only between initialize and dispose, so only an engine that was never
            // disposed is disposed here.
            mLockRunning.lock();
            try {
                if (mInternalExecutor != null) {
                    dispose();
                }
            } finally {
                mLockRunning.unlock();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the system component loader this engine.
     *
     * @return the system component loader
     */
    public BaseComponentLoader getComponentLoader() {
        mLockRunning.lock();
        try {
            return mLoader;
        } finally {
            mLockRunning.unlock();
        }
    }

    /**
     * Gets constant configured to this engine.
     *
     * @param path configuration property path
     * @return configuration value on global scope
     * @see #setConfiguration(String, Object)
     */
    @Override
    public Object getConfiguration(String path) {
        // Values stored with setConfiguration are read back through the system component.
        return mSystem.getByPath(path);
    }

    /**
     * Returns the debug core building hub.
     *
     * @return debug core building hub
     */
    public CallContextBuilder getDebugCore() {
        return mDebug;
    }

    /**
     * Returns system executor service.
     *
     * @return executor service for components
     */
    public ExecutorService getExecutorService() {
        return mSystem.getExecutorService();
    }

    @Override
    public <T> T getExtension(Class<T> type) {
        // Looks up by the exact class key, so a subtype's key does not match. An unregistered type
        // gets null from the map.
        return Casts.cast(mExtensions.get(type));
    }

    int getInstanceNumber() {
        return mInstanceNumber;
    }

    @Override
    public <T> T getManager(Class<T> type) {
        // Iterates a snapshot in registration order and returns the first manager whose class is
        // the type or a subtype of it. For example, getManager(Manager.class) returns the first
        // manager registered.
        for (Manager manager : getSafeManagerList()) {
            if (type.isAssignableFrom(manager.getClass())) {
                return Casts.cast(manager);
            }
        }
        return null;
    }

    @Override
    public <T> T getQueue(Class<T> type) {
        MessageDispatcher<?> queue;
        // Both the Dispatcher and the Queue interface of each kind map to the same object. These
        // fields are null before start, and any other type returns null.
        if (type == Trigger.Dispatcher.class || type == Trigger.Queue.class) {
            queue = mTriggerQueue;
        } else if (type == Event.Dispatcher.class || type == Event.Queue.class) {
            queue = mEventQueue;
        } else {
            return null;
        }
        return Casts.cast(queue);
    }

    @Override
    public Component getSystemComponent() {
        mLockRunning.lock();
        try {
            return mSystem;
        } finally {
            mLockRunning.unlock();
        }
    }

    public PoolFactory getThreadFactory() {
        return mThreadFactory;
    }

    /**
     * Initializes the engine and start some internal thread.
     */
    protected void initialize() {
        mLockRunning.lock();
        try {
            // Created first because its runnable is handed straight to the internal executor.
            mInternalQueue = new MessageDispatcher<InternalEvent>("Engine-InternalQueue");

            // Start a private engine executor service for engine thread.
            mInternalExecutor = new DisposableExecutorService(
                    Executors.newSingleThreadExecutor(mThreadFactory));
            // The queue's run loop occupies the executor's only thread until dispose, so internal
            // events keep flowing between stop and dispose.
            mInternalExecutor.execute(mInternalQueue); // Run permanently

            // The loader builds the system component in its constructor, so mSystem is taken from
            // it, not created separately.
            mLoader = new SystemComponentLoader(this);
            mSystem = mLoader.getSystemComponent();

            mManagers = new ArrayList<Manager>();
            mExtensions = new HashMap<Class<?>, Object>();

        } finally {
            mLockRunning.unlock();
        }
    }

    @Override
    public boolean isStarted() {
        // Both queues must exist and be running. After stopQueues the fields are still set but no
        // longer running, so the engine reports false.
        mLockRunning.lock();
        try {
            if ((mTriggerQueue == null)
                    || !mTriggerQueue.isRunning()
                    || (mEventQueue == null)
                    || !mEventQueue.isRunning()) {
                return false;
            }
            return true;
        } finally {
            mLockRunning.unlock();
        }
    }

    @Override
    public void queue(Runnable runnable) {
        // Null is rejected here. The runnable is queued on the system component.
        if (runnable == null) {
            throw new IllegalArgumentException();
        }
        mSystem.queue(runnable);
    }

    public void removeHandler(EventHandler<InternalEvent> handler) {
        mInternalQueue.removeHandler(handler);
    }

    /**
     * Configures engine global constant for all components in it.
     *
     * @param path constant property path
     * @param value constant value to configure
     * @see #getConfiguration(String)
     */
    @Override
    public void setConfiguration(String path, Object value) {
        // Stored on the system component, which acts as the global scope for all components.
        mSystem.set(path, value);
    }

    /**
     * Sets the debug core building hub.
     *
     * @param core debug core builder hub
     */
    public void setDebugCore(CallContextBuilder core) {
        mDebug = core;
    }

    /**
     * Sets system executor service.
     *
     * @param executorService the service to set on
     * @see #getExecutorService()
     */
    public void setExecutorService(ExecutorService executorService) {
        mSystem.setExecutorService(executorService);
    }

    @Override
    public <T> void setExtension(Class<T> type, T instance) {
        // Keyed by class. A second call with the same type replaces the earlier instance.
        mExtensions.put(type, instance);
    }

    /**
     * Starts the engine.
     * <p>
     * The engine must not be started.
     *
     * @see #dispose()
     * @see #stop()
     */
    @Override
    public void start() {
        // Only loader resolution and queue start run on the calling thread, under the lock. The
        // rest runs on the control thread, so start returns before the managers and components are
        // up, and isStarted can already be true at that point.
        mLockRunning.lock();
        try {
            if (!mLoader.isResolved()) {
                mLoader.resolve(); // Resolve here, if not have loaded/resolved components.
            }
            // The queues must be running before the components start, because components receive
            // mEventQueue as their dispatcher. startQueues rejects a second start, since
            // stopQueues does not clear the queue fields.
            startQueues(); // Before start components.

            Runnable launchTask = new Runnable() {
                @Override
                public void run() {

                    // Appends "=Engine-Control" to the pooled thread's name so the control thread
                    // can be identified.
                    Thread.currentThread().setName(
                            Thread.currentThread().getName() + "=Engine-Control");
                    try {
                        if (false) {
                            throw (EngineException) null;
                        }
                        // Managers are initialized before components start, and INITIALIZED and
                        // STARTED are fired only after every component has been started or has
                        // failed.
                        startManagers();
                    } catch (EngineException e) {
                        throw new EngineRuntimeException(e);
                    }
                    startComponents(mEventQueue);

                    try {
                        // A ResolveException is rethrown as InternalError because these event
                        // types are registered by SystemComponent's constructor.
                        new EventBuilder().component(mSystem)
                                .categoryName("System").typeName("INITIALIZED").fire();
                    } catch (ResolveException te) {
                        throw (InternalError) new InternalError().initCause(te);
                    }

                    try {
                        // STARTED goes through the internal queue, so handlers added with
                        // addHandler see it.
                        new EventBuilder().component(mSystem).internalQueue(mInternalQueue)
                                .categoryName("Engine").typeName("STARTED").fire();
                    } catch (ResolveException te) {
                        throw (InternalError) new InternalError().initCause(te);
                    }
                }
            };

            // A new single-thread control executor is created for each start. Because stop and
            // stopComponent submit to this same executor, their tasks run only after the launch
            // task completes.
            mControl = new DisposableExecutorService(
                    Executors.newSingleThreadExecutor(mThreadFactory));
            mControl.execute(launchTask);

        } finally {
            mLockRunning.unlock();
        }
        // Logged after the lock is released, typically before the launch task has finished.
        Log.traceCategory("EGFW:Engine", "done");
    }

    protected void startComponents(MessageDispatcher<Event> dispatcher) {
        startComponents(mLoader, dispatcher);
    }

    /**
     * Starts the components of the given loader.
     *
     * @param loader component loader
     */
    protected void startComponents(BaseComponentLoader loader) {
        // Uses the engine's event queue, which is null until start has run startQueues.
        startComponents(loader, mEventQueue);
    }

    /**
     * Initializes the managers.
     */
    void startManagers() {
        Log.traceCategory("EGFW:Engine", "called");
        // Managers can still be added here.
        for (Manager manager : getSafeManagerList()) {
            // Each manager is handed this engine, in registration order. A manager added while
            // this loop runs is not initialized by it, because the loop iterates a snapshot.
            manager.initialize(this);
        }
        Log.traceCategory("EGFW:Engine", "done");
    }

    /**
     * Starts the event and trigger queue.
     */
    void startQueues() {
        // Fails if the queues already exist, which covers a repeated start or a start after stop.
        Preconditions.checkState(mEventQueue == null);
        Preconditions.checkState(mTriggerQueue == null);

        // Creates the system executor here if none was supplied.
        ExecutorService executor = mSystem.realizeExecutorService();

        mEventQueue = new EventQueue("Engine");
        // The no-op log handler is attached before the queue begins running.
        mEventQueue.addHandler(mEventLog);
        // Each queue is a runnable that occupies one executor thread while it runs.
        executor.execute(mEventQueue);

        mTriggerQueue = new TriggerQueue("Engine");
        executor.execute(mTriggerQueue);
    }

    @Override
    public void stop() {
        mLockRunning.lock();
        try {
            // mControl is set only by start, so stop requires a prior start.
            Preconditions.checkState(mControl != null);

            Runnable stopTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        new EventBuilder()
                                .component(mSystem)
                                .categoryName("System")
                                .typeName("TERMINATING")
                                .fire();
                    } catch (ResolveException te) {
                        throw (InternalError) new InternalError().initCause(te);
                    }

                    Log.traceCategory("EGFW:Engine", "EGFW engine #" + mInstanceNumber
                            + " stop components");
                    // TERMINATING is fired while components are still running. Then components
                    // stop, managers terminate in reverse order, and the queues stop.
                    stopComponents(mEventQueue);

                    try {
                        if (false) {
                            throw (EngineException) null;
                        }
                        Log.traceCategory("EGFW:Engine", "EGFW engine #" + mInstanceNumber
                                + " stop managers");
                        stopManagers();
                    } catch (EngineException e) {
                        throw new EngineRuntimeException(e);
                    }

                    Log.traceCategory("EGFW:Engine", "EGFW engine #" + mInstanceNumber
                            + " stop queues");
                    stopQueues();

                    // STOPPED travels on the internal queue, which keeps running after the event
                    // and trigger queues have stopped.
                    try {
                        new EventBuilder().component(mSystem).internalQueue(mInternalQueue)
                                .categoryName("Engine").typeName("STOPPED").fire();
                    } catch (ResolveException te) {
                        throw (InternalError) new InternalError().initCause(te);
                    }

                    Log.traceCategory("EGFW:Engine", "EGFW engine #" + mInstanceNumber
                            + " stop done");
                }
            };
            // The Future is not kept, so stop returns at once and the caller cannot wait for or
            // observe completion. The task runs after any earlier start task.
            mControl.submit(stopTask);

        } finally {
            mLockRunning.unlock();
        }
    }

    /**
     * Stops all the components in this loader.
     */
    @Override
    public void stopComponent(final ComponentLoader loader) throws ResolveException {
        Log.traceCategory("EGFW:Engine", "called");
        mLockRunning.lock();
        try {
            // The engine must have been started: both queues and the control executor must exist.
            Preconditions.checkState(mEventQueue != null);
            Preconditions.checkState(mTriggerQueue != null);
            Preconditions.checkState(mControl != null);

            // TERMINATING is fired synchronously on the caller's thread while holding the lock,
            // and a ResolveException reaches the caller. It is the system-wide event, even though
            // only this loader's components are stopped.
            new EventBuilder()
                    .component(mSystem)
                    .categoryName("System")
                    .typeName("TERMINATING")
                    .fire();

            Runnable stopTask = new Runnable() {
                @Override
                public void run() {
                    stopComponents(loader, mEventQueue);
                }
            };
            // The components are stopped asynchronously on the control thread, in order behind
            // earlier control tasks.
            mControl.submit(stopTask);

        } finally {
            mLockRunning.unlock();
        }
        Log.traceCategory("EGFW:Engine", "done");
    }

    /**
     * Stops all the components.
     *
     * @param dispatcher dispatcher for component
     */
    protected void stopComponents(MessageDispatcher<Event> dispatcher) {
        stopComponents(mLoader, dispatcher);
    }

    /**
     * Terminates the managers in reverse order.
     */
    void stopManagers() {
        Log.traceCategory("EGFW:Engine", "called");
        List<Manager> managers = getSafeManagerList();
        // Reverses the snapshot, not mManagers. Registered A, B, C are terminated as C, B, A.
        Collections.reverse(managers);
        for (Manager manager : managers) {
            manager.terminate(this);
        }
        Log.traceCategory("EGFW:Engine", "done");
    }

    /**
     * Stops the event and trigger queue.
     */
    void stopQueues() {
        Preconditions.checkState(mEventQueue != null);
        Preconditions.checkState(mTriggerQueue != null);

        // The trigger queue stops before the event queue. The fields stay set, so isStarted
        // reports false through isRunning, and startQueues rejects a restart.
        mTriggerQueue.stop();
        mEventQueue.stop();
        // Detached after the stop so the handler is not removed while the queue may still be
        // dispatching.
        mEventQueue.removeHandler(mEventLog);
    }

}
