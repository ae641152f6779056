package com.velnenor.agent.egfw.registry;

import com.velnenor.agent.egfw.plugin.Plugin;

/**
 * A callback interface receiving commands for starting and stopping plugins.
 */
public interface PluginRegisterCallback {
    /**
     * Called for a plugin once its dependencies are satisfied, either when it is created or later
     * from PluginRegistry.startReadyPlugins.
     */
    void startPlugin(Plugin plugin);
    /**
     * Called for each registered plugin whose dependencies contain the name of a plugin being
     * stopped; the dependent's meta data is then kept as not started.
     */
    void stopDependentPlugin(Plugin plugin);
    /**
     * Called only when a plugin is stopped without being uninstalled.
     */
    void stopPlugin(Plugin plugin);
}
