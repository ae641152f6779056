/*
 * Owns the action thread and the ActionExecutor: it wires the executor's collaborators in
 * initialize and tears them down in terminate. Engine events reach the executor through a handler
 * registered on the engine's Event.Dispatcher queue. Plans built by createPlanBuilder reach it
 * through getActionExecutor. initialize must run before either path is used. After terminate the
 * executor reference is null, which the event handler and ActionPlanImpl.cancel check for.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.cache.CacheExtensionKey;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Manager;
import com.velnenor.agent.egfw.engine.action.ActionDispatcher;
import com.velnenor.agent.egfw.engine.action.ActionProvider;
import com.velnenor.agent.egfw.engine.impl.scenario.ScenarioStorage;
import com.velnenor.agent.egfw.engine.h.LooperThread;
import com.velnenor.agent.egfw.engine.command.CommandService;

/**
 * Action Manager that receives events from the engine and passes them to
 * the action executor. 
 *
 */
public class ActionManager implements Manager, ActionProvider {
    private static final String TAG = "d";

    private ActionExecutor executor;
    
    private ScenarioStorage scenarioSession;

    private LooperThread thread;
    
    /**
     * The executor is looked up on each event rather than captured, so events arriving after
     * terminate has cleared it are dropped.
     */
    private final Event.Handler eventHandler = new Event.Handler() {
        @Override
        public void handle(Event event) {
            ActionDispatcher executor = getActionExecutor();
            if (executor != null) {
                executor.dispatch(event);
            }
        }
    };
    
    private void registerEventHandler(Engine engine) {
        engine.getQueue(Event.Dispatcher.class).addHandler(eventHandler);
    }

    private void unregisterEventHandler(Engine engine) {
        engine.getQueue(Event.Dispatcher.class).removeHandler(eventHandler);
    }
    
    /**
     * @return The currently set up executor of this manager or {@code null} if it's not available.
     */
    @Override
    public ActionDispatcher getActionExecutor() {
        return this.executor;
    }


    @Override
    public ActionPlanImpl.Builder createPlanBuilder() {
        return new ActionPlanImpl.Builder(this);
    }
    
    /**
     * Each plan execution gets a new future, which serves both as the action's listener and as the
     * object the plan waits on.
     */
    ActionFuture createGoalFuture() {
        return new ActionFuture();
    }
    
    @Override
    public void initialize(Engine engine) {
        // One looper thread is created per initialize; its looper backs the single poster shared
        // by the executor and every runner the factory creates.
        this.thread = new LooperThread("ActionThread");
        this.thread.start();
        
        ScenarioStorage.Builder storageBuilder = ScenarioStorage.builder();
        
        // The cache key is optional; without the extension the storage is built from the builder's
        // defaults.
        CacheExtensionKey key = engine.getExtension(CacheExtensionKey.class);
        if (key != null) {
            storageBuilder.setCacheKey(key);
        }
        
        this.scenarioSession = storageBuilder.build();
        // The same poster goes to the runner factory and the executor, so both post onto the one
        // action thread.
        ActionPoster poster = new ActionPoster(this.thread.getLooper());
        ActionFinder actionFinder = new ActionFinder(engine);
        ActionContext context = new ActionContext(engine, this.scenarioSession);
        ActionHelper helper = new ActionHelper(context);
        ActionRunnerFactory runnerFactory = new ActionRunnerFactory(poster, helper);
        CommandService requestFactory = engine.getManager(CommandService.class);
        // The executor is assigned before the handler is registered below, so the first dispatched
        // event already finds it.
        this.executor = new ActionExecutor(actionFinder, runnerFactory, requestFactory, poster);
        
        // The event dispatcher sends all events to the executor
        registerEventHandler(engine);
    }

    @Override
    public void terminate(Engine engine) {
        // Scenario storage is terminated first, while the handler is still registered.
        this.scenarioSession.terminate();
        /*
         * Unregister the event handler for the EventQueue
         */
        unregisterEventHandler(engine);
        
        // The kill task is queued onto the action thread before the thread is asked to quit;
        // whether it was queued is not checked.
        this.executor.killAll();
        this.thread.quit();
        try {
            this.thread.join();
        } catch (InterruptedException e) {
            // interruption is ignored
        } finally {
            // Fields are cleared even when the join is interrupted, so from here on
            // getActionExecutor returns null.
            this.thread = null;
            this.executor = null;
        }
    }
}
