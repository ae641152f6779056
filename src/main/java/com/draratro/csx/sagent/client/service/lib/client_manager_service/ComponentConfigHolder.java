/*
 * Loads the component configuration from the "component_config" asset once and shares that one
 * list with every caller for the life of the process.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.recipe.common.config.ComponentConfigLoader;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

public abstract class ComponentConfigHolder {

    private static ComponentConfigItemList configCache;

    public static synchronized ComponentConfigItemList getComponentConfig(Context context) {
        // Because the method is synchronized, concurrent first calls trigger a single load. If the
        // loader returns null, the next call tries again.
        if (configCache == null) {
            configCache = ComponentConfigLoader.getInstance().loadFromAssets(context,
                    "component_config");
        }
        return configCache;

    }
}
