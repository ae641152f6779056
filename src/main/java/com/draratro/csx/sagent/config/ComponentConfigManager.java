/*
 * Builds a map from each component configuration id to its list of recipe items, using the entry
 * points that RecipeDialogResourceManager read from its resource lists. The map is built lazily,
 * once. Both public getters are synchronized on the class and share the static map, so whichever
 * runs first triggers the load and later calls reuse it. Each entry point pair of id and version
 * is turned into a textual item name and then parsed.
 */
package com.draratro.csx.sagent.config;

import com.draratro.csx.sagent.resource.dialog.RecipeDialogResourceManager;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComponentConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComponentConfigManager.class);

    /**
     * Null until the first getter call; after that it holds the loaded map for the life of the
     * class.
     */
    private static Map<ComponentConfigId, ComponentConfigItemList> componentConfigMap;

    private static Map<ComponentConfigId, ComponentConfigItemList> loadConfigs() {

        Map<ComponentConfigId, ComponentConfigItemList> componentConfigMap = new HashMap<ComponentConfigId, ComponentConfigItemList>();
        ComponentConfigId configId = null;
        ComponentConfigItemList componentConfigList = null;
        for (Map.Entry<String, List<String[]>> entry : RecipeDialogResourceManager.INSTANCE.getEntryPoints().entrySet()) {

            configId = ComponentConfigId.fromName(entry.getKey());
            componentConfigList = new ComponentConfigItemList(configId, parseItems(entry.getValue()));
            componentConfigMap.put(configId, componentConfigList);
            for (ComponentConfigItem item : componentConfigList) {
                LOGGER.info("##### ComponentConfigManager loaded: key={}, ComponentConfigId.name={}", configId, item.getFullName());
            }
        }
        return componentConfigMap;
    }

    public static synchronized Map<ComponentConfigId, ComponentConfigItemList> getComponentConfigs() {

        if (componentConfigMap == null) {
            componentConfigMap = loadConfigs();
        }
        // The wrapper stops callers from changing the cached map, but the item lists it returns
        // are the same objects held in the cache.
        return Collections.unmodifiableMap(componentConfigMap);
    }

    public static synchronized ComponentConfigItemList getComponentConfig(final ComponentConfigId targetId) {

        if (componentConfigMap == null) {
            componentConfigMap = loadConfigs();
        }
        // Returns null when no entry point list was registered under the id.
        return componentConfigMap.get(targetId);
    }

    /**
     * converter : {id, version} -> sagent-recipe-ID VERSION
     */
    public static List<ComponentConfigItem> parseItems(List<String[]> recipeInfos) {

        List<ComponentConfigItem> configItems = new ArrayList<>(recipeInfos.size());
        for (final String[] recipeInfo : recipeInfos) {

            // Each array needs at least two elements, id then version; for example {"weather",
            // "1.0"} yields "sagent-recipe-weather 1.0" before parsing.
            configItems.add(ComponentConfigItem.parse("sagent-recipe-" + recipeInfo[0] + " " + recipeInfo[1]));
        }

        return configItems;
    }
}
