package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.cache.CacheExtensionKey;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Manager;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.g.FilterProvider;
import com.velnenor.agent.egfw.engine.g.TriggerFilter;

/**
 * Engine manager that runs the rules: every trigger posted to the engine's trigger queue, and every
 * trigger a mode switch hands to the filter, is planned into the scenarios of the rules it starts,
 * and those are executed. The plan executor is the trigger filter the mode manager uses.
 */
public class ScenarioManager implements Manager, FilterProvider {

    private ScenarioStorage mStorage;

    private PlanExecutor mExecutor;

    private final Trigger.Handler mTriggerHandler = new Trigger.Handler() {
        @Override
        public void handle(Trigger trigger) {
            TriggerFilter filter = getFilter();
            filter.accepts(trigger);
        }
    };

    /**
     * Returns the plan executor, or a filter accepting everything while the manager is not
     * initialized.
     */
    @Override
    public synchronized TriggerFilter getFilter() {
        return mExecutor != null ? mExecutor : TriggerFilter.NONE;
    }

    @Override
    public synchronized void initialize(Engine engine) {
        ScenarioStorage.Builder builder = ScenarioStorage.builder();
        // The cache extension is optional; without it the caches stay disabled.
        CacheExtensionKey key = engine.getExtension(CacheExtensionKey.class);
        if (key != null) {
            builder.setCacheKey(key);
        }
        mStorage = builder.build();
        mExecutor = new PlanExecutor(new ScenarioPlanner(engine, mStorage), mStorage);
        engine.getQueue(Trigger.Dispatcher.class).addHandler(mTriggerHandler);
    }

    @Override
    public synchronized void terminate(Engine engine) {
        engine.getQueue(Trigger.Dispatcher.class).removeHandler(mTriggerHandler);
        mExecutor.dispose();
        mStorage.terminate();
        mExecutor = null;
        mStorage = null;
    }
}
