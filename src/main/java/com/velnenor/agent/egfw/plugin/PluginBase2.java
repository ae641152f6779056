/*
 * Default engine lifecycle listener for a plugin. It reports itself as disabled with log level
 * NONE and ignores the engine ready and stopping events. getEngine returns null until initialize
 * wraps the engine in a PluginLifecycleListener. terminate drops that reference and disposes of
 * it.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.engine.impl.EngineImpl;
import com.velnenor.agent.egfw.engine.impl.Utilities;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.util.Preconditions;

class PluginBase2 implements EngineService.EngineLifecycleListener {
    private PluginApi.EngineApi engine;

    public EngineService.EngineLifecycleListener asEngineService() {
        return this;
    }

    public PluginApi.EngineApi getEngine() {
        return engine;
    }

    public boolean isEnabled() {
        return false;
    }

    public String getLogLevelName() {
        return Log.Level.NONE.name();
    }

    @Override
    public void onEngineReady(EngineService api) {
    }

    @Override
    public void onEngineStopping(EngineService api) {
    }

    /**
     * A null engine is rejected before anything is assigned, so a failed call leaves the previous
     * engine in place.
     */
    public void initialize(EngineImpl api) {
        Preconditions.checkNotNull(api);

        engine = new PluginLifecycleListener(api);
    }

    public void terminate() {
        PluginApi.EngineApi api = engine;
        // Cleared before disposal, so getEngine returns null even if dispose throws. A second
        // terminate passes null to dispose, and any exception from that call is swallowed as well.
        engine = null;

        try {
            Utilities.dispose(api);
        } catch (Exception e) {
            // Failures during disposal are ignored.
        }
    }
}
