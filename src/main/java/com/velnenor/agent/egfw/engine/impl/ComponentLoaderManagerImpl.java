package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Manager;
import com.velnenor.agent.egfw.engine.f.ListenerBinder;
import com.velnenor.agent.egfw.engine.manager.ComponentLoaderManager;
import com.velnenor.agent.egfw.util.Preconditions;

/**
 * Starts the components of a loader registered while the engine runs, with the engine's event
 * queue as their dispatcher, and hands the loader to the mode manager when there is one.
 */
public class ComponentLoaderManagerImpl implements Manager, ComponentLoaderManager {

    private EngineImpl mEngine;

    @Override
    public synchronized void initialize(Engine engine) {
        mEngine = (EngineImpl) engine;
    }

    @Override
    public synchronized void terminate(Engine engine) {
        mEngine = null;
    }

    @Override
    public void register(BaseComponentLoader loader) {
        EngineImpl engine;
        synchronized (this) {
            engine = mEngine;
        }
        Preconditions.checkState(engine != null);
        engine.startComponents(loader);
        ListenerBinder binder = engine.getManager(ListenerBinder.class);
        if (binder != null) {
            binder.bindLoader(loader);
        }
    }
}
