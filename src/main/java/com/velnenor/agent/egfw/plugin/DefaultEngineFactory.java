/*
 * Produces the engine for PluginController by wrapping the stored Context in a
 * DefaultManagerFactory and handing that to a new PluginManager.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;

/*package-private*/
final class DefaultEngineFactory implements EngineFactory {

    private Context mContext;

    DefaultEngineFactory(Context context) {
        mContext = context;
    }

    @Override
    public EgfwPluginManager createEngine() {
        DefaultManagerFactory managerFactory = new DefaultManagerFactory(mContext);
        return new PluginManager(managerFactory);
    }
}
