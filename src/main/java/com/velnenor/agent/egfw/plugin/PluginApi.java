package com.velnenor.agent.egfw.plugin;

/**
 * Types through which a plugin reaches the engine.
 */
public interface PluginApi {

    /**
     * The engine side a plugin holds while it is initialized; it is disposed when the plugin
     * terminates.
     */
    interface EngineApi {
    }
}
