/*
 * Supplies PluginManager with a new EngineServiceConnector, built on the stored Android Context,
 * each time createManager is called.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;

import com.velnenor.agent.egfw.plugin.binding.EngineServiceConnector;
import com.velnenor.agent.egfw.util.Preconditions;

class DefaultManagerFactory implements ManagerFactory {

    private Context mContext;

    DefaultManagerFactory(Context context) {
        // Rejects a null context here, so createManager never builds a connector without one.
        Preconditions.checkNotNull(context);
        this.mContext = context;
    }

    @Override
    public EngineServiceConnector createManager() {
        return new EngineServiceConnector(mContext);
    }
}
