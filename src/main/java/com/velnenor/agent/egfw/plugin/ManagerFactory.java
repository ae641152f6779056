/*
 * Builds the connector that PluginManager.init uses to reach the engine.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.plugin.binding.EngineServiceConnector;

interface ManagerFactory {

    public EngineServiceConnector createManager();
}
