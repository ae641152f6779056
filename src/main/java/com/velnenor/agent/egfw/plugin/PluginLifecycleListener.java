/*
 * Turns plugin lifecycle callbacks into System events fired on the plugin's component named
 * "Plugin". onLoaded queues initialization on the engine. That initialization registers the
 * plugin's loader with the ComponentLoaderManager, waits for each component to start, and then
 * fires INITIALIZED. onDeactivated fires TERMINATING on the calling thread. dispose clears the
 * engine, which onLoaded relies on.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.Disposable;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.impl.BaseComponentLoader;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.EventBuilder;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.manager.ComponentLoaderManager;

public class PluginLifecycleListener implements Disposable, Plugin.PluginLifecycleListener,
        PluginApi.EngineApi {

    private Engine mEngine;

    PluginLifecycleListener(Engine engine) {
        this.mEngine = Preconditions.checkNotNull(engine);
    }

    private void initializePlugin(BaseComponentLoader plugin) {
        ComponentLoaderManager manager = plugin.getEngine().getManager(ComponentLoaderManager.class);
        manager.register(plugin);
        ComponentImpl pluginComponent = null;
        // If several components are named "Plugin", the last one found is used.
        for (ComponentImpl component : plugin.getComponents()) {
            if ("Plugin".equals(component.getName())) {
                pluginComponent = component;
            }
            try {
                // Wait failures are only logged, so one component that fails to start does not
                // stop the others or the INITIALIZED event.
                component.waitForStarted();
            } catch (FrameworkException | InterruptedException e) {
                Log.warnCategory("EGFW:Plugin", e.toString());
            }
        }

        if (pluginComponent != null) {
            // Fired only after every component has been waited on, and skipped when no "Plugin"
            // component exists.
            fireSystemEvent(pluginComponent, "INITIALIZED");
        }
    }

    private void fireSystemEvent(Component plugin, String name) {
        EventBuilder event = new EventBuilder();
        event.setComponent(plugin);
        event.setCategoryName("System");
        event.setTypeName(name);
        try {
            event.fire();
        } catch (ResolveException e) {
            Log.warnCategory("EGFW:Plugin", e.toString());
        }
    }

    @Override
    public void dispose() {
        mEngine = null;
    }

    @Override
    public void onAttached(Plugin plugin) {
    }

    @Override
    public synchronized void onLoaded(final Plugin plugin) {
        // Initialization runs later on the engine's queue. The synchronized lock only covers
        // queueing it, not the waiting.
        mEngine.queue(new Runnable() {
            @Override
            public void run() {
                PluginLifecycleListener.this.initializePlugin(
                        (BaseComponentLoader) plugin.getComponentLoader());
            }
        });
    }

    @Override
    public synchronized void onDeactivated(Plugin plugin) {
        ComponentImpl pluginComponent = null;
        for (ComponentImpl component : ((BaseComponentLoader) plugin
                .getComponentLoader()).getComponents()) {
            if ("Plugin".equals(component.getName())) {
                pluginComponent = component;
            }
        }

        if (pluginComponent != null) {
            // Unlike INITIALIZED, this event is fired directly without waiting on components.
            fireSystemEvent(pluginComponent, "TERMINATING");
        }
    }

}
