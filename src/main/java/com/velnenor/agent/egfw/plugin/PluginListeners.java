/*
 * Groups two callback interfaces: one builds a ModuleInterface for a module name, the other is
 * told when something has stopped.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.spi.module.ModuleInterface;

/**
 * Internal plugin interfaces. Not to be used.
 */
@Deprecated
public class PluginListeners
{
    public interface ModuleInterfaceFactory
    {
        ModuleInterface createModuleInterface( final String moduleName );
    }

    public interface StopListener
    {
        void onStopped();
    }
}
