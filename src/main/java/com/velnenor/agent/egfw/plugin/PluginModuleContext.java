/*
 * Gives a plugin's modules a ModuleContext. Events they fire go out through PluginBase under this
 * plugin's name. getPlatform returns the platform given at construction, after first calling
 * PluginBase's releaseManager.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.platform.Platform;

import java.util.Map;

class PluginModuleContext extends PluginBase implements ModuleContext {

    private final Platform mPlatform;
    private final String pluginName;

    PluginModuleContext(Platform platform, EgfwPluginManager manager, String pluginName) {
        super(manager);
        // Unlike the platform, the plugin name is stored without a null check.
        this.pluginName = pluginName;
        mPlatform = Preconditions.checkNotNull(platform);
    }

    @Override
    public void fireEvent(String name, Map<String, Object> extras) throws ResolveException {
        // The plugin name is the sender; the two middle arguments are always null from this
        // context.
        super.sendEvent(pluginName, name, null, null, extras);
    }

    @Override
    public Platform getPlatform() {
        releaseManager();
        return mPlatform;
    }
}
