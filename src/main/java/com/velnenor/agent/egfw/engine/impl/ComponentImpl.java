/*
 * Holds one component's named definitions (modes, event categories, trigger types, goals, rules,
 * response descriptors, actions, functions) and its configuration map, and runs the component's
 * module lifecycle. Definitions are added through the add and append methods and looked up by name
 * through NamedObjectRepository instances. start() lazily creates an event dispatcher, hands it to
 * the engine and queues module initialization on a single-threaded executor. stop() queues
 * termination, stops the dispatcher and shuts the executor down. Runtime state is transient and
 * guarded by one reentrant lock, and lifecycle futures let callers wait for start or stop outside
 * that lock.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.ComponentLoader;
import com.velnenor.agent.egfw.engine.Configuration;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.EventCategory;
import com.velnenor.agent.egfw.engine.EventType;
import com.velnenor.agent.egfw.engine.Executor;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.Mode;
import com.velnenor.agent.egfw.engine.ModuleBinder;
import com.velnenor.agent.egfw.engine.Procedure;
import com.velnenor.agent.egfw.engine.ResponseDescriptor;
import com.velnenor.agent.egfw.engine.Rule;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.Version;
import com.velnenor.agent.egfw.engine.dump.DumpSink;
import com.velnenor.agent.egfw.engine.dispatch.MessageDispatcher;
import com.velnenor.agent.egfw.engine.h.ThreadFactories;
import com.velnenor.agent.egfw.engine.lang.LanguageVersion;
import com.velnenor.agent.egfw.engine.lang.json.JsonUtils2;
import com.velnenor.agent.egfw.engine.util.DisposableExecutorService;
import com.velnenor.agent.egfw.engine.util.ImmediateFuture;
import com.velnenor.agent.egfw.engine.util.InstanceHolder;
import com.velnenor.agent.egfw.engine.util.NamedObjectRepository;
import com.velnenor.agent.egfw.engine.util.Transformer;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Transient fields, including the loader and all runtime state, are not serialized; readObject
 * recreates the lock and construct(loader) supplies the loader afterwards.
 */
public class ComponentImpl implements Component, Configuration, ESerializable {

    private static final long serialVersionUID = -7406155687239918251L;

    /**
     * Copied when set and again on every get, so callers never share this list; null until
     * setAvailableModes is given a list.
     */
    private List<ModeImpl> mAvailableModes;

    /**
     * Created on first use by realizeMessageDispatcher or injected through setMessageDispatcher;
     * read and written under mLockRunning.
     */
    private transient MessageDispatcher<Event> mDispatcher;

    /**
     * Single-threaded when built here, so module initialize and terminate tasks run one at a time
     * in queue order; stop() shuts it down and clears it, so the next queue call builds a new one.
     */
    private transient ExecutorService mExecutor;

    private transient Executor.Factory mFactory;

    /**
     * Null until start() runs; isStarted() reports true only once this future has completed
     * normally.
     */
    private transient Future<Void> mFutureStarted;

    /**
     * Written by stop() and never null afterwards.
     */
    private transient Future<Void> mFutureStopped;

    /**
     * Set together with mModule in set(ModuleImpl) after a successful initialize, and cleared
     * together with it when termination is prepared; null means no module is live.
     */
    private transient InstanceHolder<ModuleInterface> mHolder;

    private ModeImpl mInitial;

    private transient ModuleImpl mModule;

    /**
     * Null after deserialization until construct(loader) assigns it; getFullName and every
     * repository name depend on it.
     */
    private transient ComponentLoader mLoader;

    private final String mName;
    
    private final String mType;

    private final boolean mVirtual;

    private final String mDescription;

    private final Version mLangVersion;

    private final Version mVersion;

    /**
     * Read and written by key through JsonUtils2; set(key, value) posts a change event when the
     * value differs.
     */
    private final transient Map<String, Object> mConfig;

    private final NamedObjectRepository<ModeImpl> mModes;

    private final NamedObjectRepository<EventImpl.Category> mCategories;

    private final NamedObjectRepository<TriggerImpl.Type> mTriggerTypes;

    private final NamedObjectRepository<GoalImpl> mGoals;

    private final NamedObjectRepository<RuleImpl> mRules;

    private final NamedObjectRepository<ResponseDescriptorImpl> mResponseDescriptors;

    private final NamedObjectRepository<ProcedureImpl> mActions;

    private final NamedObjectRepository<ProcedureImpl> mFunctions;
    
    /**
     * Reentrant because start() and stop() hold it while calling realize and queue methods that
     * take it again.
     */
    private transient Lock mLockRunning;

    public ComponentImpl(ComponentLoader loader, String name, String type, boolean virtual,
            Version langVersion, Version version, String description, Map<String, Object> config) {
        // Assigned first because getFullName(), used to name every repository below, reads the
        // loader name.
        mLoader = Preconditions.checkNotNull(loader);
        Preconditions.checkNotEmpty(name);
        // The stored name is the trimmed value, checked again after trimming so that a name of
        // only whitespace fails the same check.
        mName = Preconditions.checkNotEmpty(name.trim());
        mType = type;
        mVirtual = virtual;
        mDescription = description;
        // A null language version defaults to LanguageVersion.LAST.
        mLangVersion = (langVersion == null ? LanguageVersion.LAST : langVersion);
        mVersion = version;
        // Copies the given map so later changes by the caller do not reach this component; null
        // yields an empty map.
        mConfig = (config != null ? new HashMap<String, Object>(config) : new HashMap<String, Object>());
        mModes = new NamedObjectRepository<ModeImpl>(getFullName(), "mode");
        mCategories = new NamedObjectRepository<EventImpl.Category>(getFullName(), "event category");
        mTriggerTypes = new NamedObjectRepository<TriggerImpl.Type>(getFullName(), "trigger type");
        mGoals = new NamedObjectRepository<GoalImpl>(getFullName(), "goal");
        mRules = new NamedObjectRepository<RuleImpl>(getFullName(), "rule");
        mResponseDescriptors = new NamedObjectRepository<ResponseDescriptorImpl>(getFullName(),
                "response descriptor");
        mActions = new NamedObjectRepository<ProcedureImpl>(getFullName(), "action");
        mFunctions = new NamedObjectRepository<ProcedureImpl>(getFullName(), "function");
        mLockRunning = new ReentrantLock();
    }

    /**
     * Matches by identity: only rules whose trigger type is the very same Type instance are
     * returned, not equal but distinct ones.
     */
    private Collection<RuleImpl> findRulesMatching(final Trigger.Type type) {
        Preconditions.checkNotNull(type);
        return mRules.findAllByMatcher(new Transformer<RuleImpl, Boolean>() {
            @Override
            public Boolean apply(RuleImpl value) {
                return type == value.getTriggerType();
            }});
    }
    
    /**
     * Recreates the transient lock, which default deserialization leaves null; the other transient
     * fields stay null until set again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mLockRunning = new ReentrantLock();
    }
    
    /**
     * Each add and append method delegates to the matching repository, so duplicate names are
     * handled as NamedObjectRepository.add handles them.
     */
    public void addEventCategory(EventImpl.Category cat) {
        mCategories.add(cat);
    }

    public void addFunction(ProcedureImpl function) {
        mFunctions.add(function);
    }

    public void addGoal(GoalImpl goal) {
        mGoals.add(goal);
    }

    public void addMode(ModeImpl mode) {
        mModes.add(mode);
    }

    public void addResponseDescriptor(ResponseDescriptorImpl descriptor) {
        mResponseDescriptors.add(descriptor);
    }

    public void addRule(RuleImpl rule) {
        mRules.add(rule);
    }

    public void addTriggerType(TriggerImpl.Type type) {
        mTriggerTypes.add(type);
    }

    public void appendActions(Collection<ProcedureImpl> actions) {
        mActions.add(actions);
    }

    public void appendEventCategories(Collection<EventImpl.Category> categories) {
        mCategories.add(categories);
    }

    public void appendFunctions(Collection<ProcedureImpl> functions) {
        mFunctions.add(functions);
    }

    public void appendGoals(Collection<GoalImpl> goals) {
        mGoals.add(goals);
    }

    public void appendModes(Collection<ModeImpl> modes) {
        mModes.add(modes);
    }

    public void appendResponseDescriptors(Collection<ResponseDescriptorImpl> descriptors) {
        mResponseDescriptors.add(descriptors);
    }

    public void appendRules(Collection<RuleImpl> rules) {
        mRules.add(rules);
    }

    public void appendTriggerTypes(Collection<TriggerImpl.Type> types) {
        mTriggerTypes.add(types);
    }

    /**
     * Supplies the loader after deserialization; the state check fails if a loader is already set,
     * so a live loader cannot be replaced.
     */
    void construct(ComponentLoader loader) {
        Preconditions.checkState(mLoader == null);
        mLoader = Preconditions.checkNotNull(loader);
    }

    void dump(@SuppressWarnings("unused") DumpSink ctxt) {
    }

    /**
     * Fluent form of setExecutorService; an injected service is shut down and cleared by stop()
     * like a lazily built one.
     */
    public ComponentImpl executorService(ExecutorService service) {
        setExecutorService(service);
        return this;
    }

    @Override
    public ProcedureImpl findActionByName(String name) throws ResolveException {
        return mActions.findByName(name);
    }

    public Collection<ProcedureImpl> findActionsByMatcher(Transformer<ProcedureImpl, Boolean> transformer) {
        return mActions.findAllByMatcher(transformer);
    }

    /**
     * A null or empty name, or this component's own short name, returns this component. A two-part
     * name "L.C" asks loader L for component C, so "$$.Embedded" resolves "Embedded" through
     * loader "$$". A single part passes a null loader name. Three or more parts, as in "a.b.c",
     * throw ResolveException.
     */
    public ComponentImpl findComponentByName(String name) throws ResolveException {
        if (name == null || name.isEmpty()) {
            return this;
        }
        if (mName.equals(name)) {
            return this;
        }
        String[] items = name.split("\\.");
        String loaderName = null;
        String componentName = null;
        switch (items.length) {
        case 1:
            loaderName = null;
            componentName = items[0];
            break;
        case 2:
            // An empty first part, as in ".Comp" split into ["", "Comp"], falls back to this
            // component's own loader name.
            loaderName = (items[0] == null || items[0].length() == 0 ? mLoader.getName() : items[0]);
            componentName = items[1];
            break;
        default:
            throw new ResolveException("component " + name + " not found by " + getFullName());
        }
        // Resolution goes through the loader's findComponentLoaderByName, so mLoader must be a
        // BaseComponentLoader at this point.
        return (((BaseComponentLoader) mLoader).findComponentLoaderByName(loaderName)).findComponentByName(componentName);
    }

    @Override
    public EventImpl.Category findEventCategoryByName(String name) throws ResolveException {
        return mCategories.findByName(name);
    }

    @Override
    public ProcedureImpl findFunctionByName(String name) throws ResolveException {
        return mFunctions.findByName(name);
    }

    @Override
    public GoalImpl findGoalByName(String name) throws ResolveException {
        return mGoals.findByName(name);
    }

    @Override
    public ModeImpl findModeByName(String name) throws ResolveException {
        return mModes.findByName(name);
    }

    @Override
    public ResponseDescriptorImpl findResponseDescriptorByName(String name) throws ResolveException {
        return mResponseDescriptors.findByName(name);
    }

    @Override
    public RuleImpl findRuleByName(String name) throws ResolveException {
        return mRules.findByName(name);
    }

    @Override
    public Collection<RuleImpl> findRulesByTrigger(Trigger trigger) {
        // The trigger is used only for its type, so any two triggers of the same Type instance
        // return the same rules.
        return findRulesMatching(trigger.getType());
    }

    @Override
    public TriggerImpl.Type findTriggerTypeByName(String name) throws ResolveException {
        return mTriggerTypes.findByName(name);
    }

    @Override
    public EventImpl fireEvent(EventType type, Object src, Map<String, Object> parameters) {
        // The type must be an EventImpl.Type; the event is posted to this component's dispatcher,
        // created on demand, and returned to the caller.
        EventImpl e = new EventImpl((EventImpl.Type) type, src, parameters, null);
        realizeMessageDispatcher().post(e);
        return e;
    }

    @Override
    public <T> T get(String... path) {
        // A null or empty path returns null rather than the whole configuration.
        if (path == null || path.length <= 0) {
            return null;
        }
        return JsonUtils2.getAtPath((Object) mConfig, path);
    }

    @Override
    public Map<String, ? extends Procedure> getActions() {
        return mActions.getAllAsMap();
    }

    @Override
    public List<ModeImpl> getAvailableModes() {
        if (mAvailableModes != null) {
            // Returns a copy, so callers may modify the list without affecting this component.
            return new ArrayList<ModeImpl>(mAvailableModes);
        } else {
            return new ArrayList<ModeImpl>();
        }
    }

    @Override
    public <T> T getByPath(String key) {
        // Uses the same key accessor as set(key, value), so values stored there are found here.
        return JsonUtils2.getByKey(mConfig, key);
    }

    @Override
    public ComponentLoader getComponentLoader() {
        return mLoader;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public Map<String, ? extends EventCategory> getEventCategories() {
        return mCategories.getAllAsMap();
    }

    public Executor.Factory getExecutorFactory() {
        // Read under the lock so the latest value written by setExecutorFactory is seen.
        mLockRunning.lock();
        try {
            return mFactory;
        } finally {
            mLockRunning.unlock();
        }
    }

    public ExecutorService getExecutorService() {
        mLockRunning.lock();
        try {
            return mExecutor;
        } finally {
            mLockRunning.unlock();
        }
    }

    @Override
    public String getFullName() {
        // For loader name "L" and component "X" the result is "L.X"; with a null or empty loader
        // name it is just "X".
        String loaderTypeAndName = mLoader.getName();
        if (loaderTypeAndName == null || loaderTypeAndName.length() == 0) {
            return mName;
        }
        return loaderTypeAndName + "." + mName;
    }

    @Override
    public Map<String, ? extends Procedure> getFunctions() {
        return mFunctions.getAllAsMap();
    }

    @Override
    public Map<String, ? extends Goal> getGoals() {
        return mGoals.getAllAsMap();
    }

    @Override
    public ModeImpl getInitialMode() {
        return mInitial;
    }

    @Override
    public Version getLanguageVersion() {
        return mLangVersion;
    }

    public MessageDispatcher<Event> getMessageDispatcher() {
        mLockRunning.lock();
        try {
            return mDispatcher;
        } finally {
            mLockRunning.unlock();
        }
    }

    @Override
    public Map<String, ? extends Mode> getModes() {
        return mModes.getAllAsMap();
    }

    /**
     * Returns null when no module has been initialized, or after termination has cleared the
     * holder.
     */
    ModuleInterface getModuleInterface() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    	mLockRunning.lock();
    	try {
            return (mHolder != null ? mHolder.getInstance() : null);
    	} finally {
    		mLockRunning.unlock();
    	}
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Map<String, ? extends ResponseDescriptor> getResponseDescriptors() {
        return mResponseDescriptors.getAllAsMap();
    }

    @Override
    public Map<String, ? extends Rule> getRules() {
        return mRules.getAllAsMap();
    }

    @Override
    public Map<String, ? extends Trigger.Type> getTriggerTypes() {
        return mTriggerTypes.getAllAsMap();
    }
    
    @Override
    public String getType() {
        return mType;
    }

    @Override
    public Version getVersion() {
        return mVersion;
    }

    /**
     * Binding runs on the calling thread, and any failure during it is wrapped in
     * FrameworkException. module.initialize runs later on the component executor. Returns null
     * when there is no binder or the binder yields no module.
     */
    Future<Void> initializeInterface() throws FrameworkException {
        ModuleBinder binder = mLoader.getBinder();
        if (binder == null) {
            return null;
        }
        Callable<Void> task = null;
        try {
            ModuleInterface module = binder.bind(this);
            if (module == null) {
                return null;
            }
            final ModuleImpl ctxt = new ModuleImpl(this, module);
            task = new Callable<Void>() {
                @Override
                public Void call() throws ModuleException {
                    ModuleInterface module = ctxt.getModuleInterface();
                    module.initialize(ctxt);
                    set(ctxt);
                    return null;
                }
            };
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
        return queue(task);
    }

    /**
     * A pending start, a start that threw, and no start at all all give false.
     */
    public boolean isStarted() {
    	mLockRunning.lock();
    	try {
            boolean result = false;
            // get() is called only after isDone(), so it does not block and serves only to detect
            // a failed start.
            if (mFutureStarted != null && mFutureStarted.isDone()) {
                try {
                    mFutureStarted.get();
                    result = true;
                } catch (Throwable t) {
                    // Do nothing here, result already set to false
                }
            }
            return result;
    	} finally {
    		mLockRunning.unlock();
    	}
    }

    @Override
    public boolean isVirtual() {
        return mVirtual;
    }
    
    @Override
    public void post(Event evt) {
        // Requires an EventImpl; any other Event implementation fails the cast.
        realizeMessageDispatcher().post((EventImpl) evt);
    }

    /**
     * A null task is ignored and yields null; otherwise it runs on the component's single
     * executor, created on first use.
     */
    public <T> Future<T> queue(Callable<T> task) {
        if (task == null) {
            return null;
        }
        return realizeExecutorService().submit(task);
    }

    public void queue(Runnable task) {
        if (task == null) {
            return;
        }
        realizeExecutorService().execute(task);
    }

    ExecutorService realizeExecutorService() {
    	mLockRunning.lock();
    	try {
            // Built lazily from the engine's thread factory; the state checks fail if the engine
            // or its factory is missing.
            if (mExecutor == null) {
            	EngineImpl engine = (EngineImpl) mLoader.getEngine();
            	Preconditions.checkState(engine != null);
                ThreadFactories.PoolFactory factory = engine.getThreadFactory();
            	Preconditions.checkState(factory != null);
            	DisposableExecutorService exec = new DisposableExecutorService(
            		Executors.newSingleThreadExecutor(factory));
            	// Submitted before anything else, so on the single thread the rename runs ahead of
            	// every queued task.
            	renameThread(exec);
            	mExecutor = exec;
            }
            return mExecutor;
    	} finally {
    		mLockRunning.unlock();
    	}
    }

    MessageDispatcher<Event> realizeMessageDispatcher() {
    	mLockRunning.lock();
    	try {
            if (mDispatcher == null) {
            	// Named after getFullName(); created here but only handed to the engine by
            	// start().
            	mDispatcher = new MessageDispatcher<Event>(getFullName());
            }
            return mDispatcher;
    	} finally {
    		mLockRunning.unlock();
    	}
    }

    /**
     * Appends "=Component-" plus the full name plus "-InterfaceThread" to the pool thread's
     * current name; it must run on the executor thread itself to rename that thread.
     */
    void renameThread(ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String currentName = Thread.currentThread().getName();
                Thread.currentThread().setName(currentName + "=Component-" + getFullName() + "-InterfaceThread");
            }
        });
    }

    /**
     * Called from the executor thread after initialize; taking the lock makes mHolder and mModule
     * visible to threads that read them under the same lock.
     */
    void set(ModuleImpl ctxt) {
    	mLockRunning.lock();
    	try {
            mHolder = new InstanceHolder<ModuleInterface>(ctxt.getModuleInterface());
            mModule = ctxt;
    	} finally {
    		mLockRunning.unlock();
    	}
    }
    
    @Override
    public void set(String key, Object value) {
        Object oldValue = JsonUtils2.getByKey(mConfig, key);
        // An unchanged value, per Utilities.equals, returns early without storing or posting an
        // event.
        if (Utilities.equals(oldValue, value)) {
            return;
        }
        JsonUtils2.setByKey(mConfig, key, value);
        /*
         * Generating an event for the change in the configuration.
         */
        EventImpl.Type type = null;
        try {
            // The change event type is looked up in the Configuration category of component
            // "$$.Embedded"; if any part is missing, the new value stays stored but no event is
            // posted.
            ComponentImpl embedded = findComponentByName(Constants.EMBEDDED_COMPONENT_FULL_NAME);
            EventImpl.Category category = embedded.findEventCategoryByName(Constants.CONFIG_EVENT_CATEGORY);
            type = category.findByName(Constants.CONFIG_EVENT_TYPE_CHANGED);
        } catch (ResolveException e) {
            // Ignore if not found
            return;
        }
        Map<String, Object> parameters = null;
        // A map value has its entries copied into the parameters; any other value is stored under
        // its own key, so set("a", 5) posts {"a": 5, "What": "a"}.
        if (value instanceof Map<?, ?>) {
            Map<String, Object> valueMap = Casts.cast(value);
            parameters = new HashMap<String, Object>(valueMap);
        } else {
            parameters = new HashMap<String, Object>();
            parameters.put(key, value);
        }
        // Put last, so a "What" entry inside a map value is replaced by the changed key.
        parameters.put(Constants.CONFIG_EVENT_PARAMETER_KEY_WHAT, key);
        post(new EventImpl(type, null, parameters, null));
    }

    public void setAvailableModes(List<ModeImpl> modes) {
        // Keeps a copy of the list; null clears the available modes.
        mAvailableModes = (modes != null ? new ArrayList<ModeImpl>(modes) : null);
    }
    
    public void setExecutorFactory(Executor.Factory factory) {
    	mLockRunning.lock();
    	try {
            mFactory = factory;
    	} finally {
    		mLockRunning.unlock();
    	}
    }

    public void setExecutorService(ExecutorService service) {
    	mLockRunning.lock();
    	try {
            mExecutor = service;
        } finally {
    		mLockRunning.unlock();
        }
    }

    public void setInitialMode(ModeImpl mode) {
        mInitial = mode;
    }

    public void setMessageDispatcher(MessageDispatcher<Event> dispatcher) {
    	mLockRunning.lock();
    	try {
            mDispatcher = dispatcher;
        } finally {
    		mLockRunning.unlock();
        }
    }

    public void start() throws FrameworkException {
    	mLockRunning.lock();
    	try {
            MessageDispatcher<Event> dispatcher = realizeMessageDispatcher();
            // A dispatcher that already reports running is not queued on the engine again.
            if (!dispatcher.isRunning()) {
            	mLoader.getEngine().queue(dispatcher);
            }
            Future<Void> future = initializeInterface();
            // Never null after start(), so isStarted and waitForStarted always have a future to
            // check.
            mFutureStarted = (future != null ? future : new ImmediateFuture<Void>((Void) null));
    	} finally {
    		mLockRunning.unlock();
    	}
    }

    public void stop() throws FrameworkException {
    	mLockRunning.lock();
    	try {
            // Termination is queued before the executor shuts down; shutdown() still runs tasks
            // already submitted, so terminate executes after any pending initialize.
            Future<Void> future = terminateInterface();
            if (mDispatcher != null && mDispatcher.isRunning()) {
                mDispatcher.stop();
            }
            if (mExecutor != null) {
            	mExecutor.shutdown();
            	// Cleared so a later start() or queue call builds a fresh executor.
            	mExecutor = null;
            }
            // A completed ImmediateFuture when nothing was queued, so waitForStopped returns at
            // once.
            mFutureStopped = (future != null ? future : new ImmediateFuture<Void>((Void) null));
    	} finally {
    		mLockRunning.unlock();
    	}
    }

    Future<Void> terminateInterface() throws FrameworkException {
    	// Returns null if no module was successfully initialized and no initialize is pending. The
    	// holder is cleared before terminate runs, so a second stop does not terminate the module twice.
    	if (mHolder == null) {
    		if (mFutureStarted == null || mFutureStarted.isDone()) {
    			return null;
    		}
    		// The task queues behind the pending initialize on the single executor thread, so when
    		// it runs the holder shows whether initialize succeeded; it takes the lock itself
    		// because it runs outside stop().
    		return queue(new Callable<Void>() {
    			@Override
    			public Void call() throws Exception {
    				final ModuleInterface module;
    				final ModuleContext ctxt;
    				mLockRunning.lock();
    				try {
    					if (mHolder == null) {
    						return null;
    					}
    					module = mHolder.getInstance();
    					ctxt = mModule;
    					mHolder = null;
    					mModule = null;
    				} finally {
    					mLockRunning.unlock();
    				}
    				module.terminate(ctxt);
    				return null;
    			}
    		});
    	}
        final ModuleInterface module;
        final ModuleContext ctxt;
        try {
        	// Module and context are captured, and the fields cleared, on the caller thread under
        	// stop()'s lock before terminate is queued; a getInstance failure is wrapped in
        	// FrameworkException.
        	module = mHolder.getInstance();
            ctxt = mModule;
            mHolder = null;
            mModule = null;
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
        Callable<Void> task = new Callable<Void>() {
            @Override
            public Void call() throws ModuleException {
            	module.terminate(ctxt);
            	return null;
            }
        };
    	return queue(task);
    }

    public void waitForStarted() throws FrameworkException, InterruptedException {
    	Future<Void> future = null;
    	mLockRunning.lock();
    	try {
    		future = mFutureStarted;
    	} finally {
    		mLockRunning.unlock();
    	}
        // Waits outside the lock because the executor thread needs it in set(ctxt) to finish
        // initialization, so holding it here while waiting could deadlock.
        if (future != null) {
        	waitLifecycle(future);
        }
    }

    public void waitForStopped() {
    	Future<Void> future = null;
    	mLockRunning.lock();
    	try {
    		future = mFutureStopped;
    	} finally {
    		mLockRunning.unlock();
    	}
        if (future != null) {
        	// A stop future that is already done returns without rethrowing any failure from
        	// termination.
        	if (future.isDone()) {
                return;
            }
        	waitLifecycle(future);
        }
    }

    /**
     * Unwraps an ExecutionException so ModuleException, RuntimeException and Error causes surface
     * as themselves; InterruptedException passes through and other exceptions from get() are
     * wrapped in FrameworkException. The outer catch rethrows through rethrowUnchecked, so checked
     * exceptions escape even callers that declare none, such as waitForStopped.
     */
    void waitLifecycle(Future<Void> future) {
        try {
            try {
                future.get();
            } catch (ExecutionException e) {
                Throwable t = e.getCause();
                if (t instanceof ModuleException) {
                    throw (ModuleException) t;
                } else if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                } else if (t instanceof Error) {
                    throw (Error) t;
                }
            } catch (InterruptedException e) {
                throw e;
            } catch (Exception e) {
                throw new FrameworkException(e);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // cast is erased, so the original throwable is thrown unchanged, and the return type lets
        // callers write throw to end flow analysis.
        throw (T) thrown;
    }

}
