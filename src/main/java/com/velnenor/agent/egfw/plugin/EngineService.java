package com.velnenor.agent.egfw.plugin;

/**
 * The engine service as a plugin sees it.
 */
public interface EngineService {

    /**
     * Hears when the engine becomes ready for a plugin and when it is about to stop.
     */
    interface EngineLifecycleListener {

        /**
         * Called once the engine is ready.
         *
         * @param api the engine service
         */
        void onEngineReady(EngineService api);

        /**
         * Called when the engine is about to stop.
         *
         * @param api the engine service
         */
        void onEngineStopping(EngineService api);
    }
}
