/*
 * The holder must already be filled, for example by loading RecipeComponentConfigItemId, or every
 * lookup here throws IllegalStateException. This class does not itself trigger that registration.
 */
package com.draratro.csx.sagent.recipe.common.api.component_config;

import com.draratro.csx.sagent.fw.common.InputSource;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Loads a ComponentConfigItemList from an InputSource and replaces each item's
 * id with the one registered in RecipeComponentConfigItemIdHolder.
 */
public class RecipeComponentConfigMapper {

    private static RecipeComponentConfigMapper instance = new RecipeComponentConfigMapper();

    private ComponentConfigItem convertItem(ComponentConfigItem item) {
        // An item whose code is not registered comes back with a null id, because the holder
        // returns null for unknown codes. Type, versions and extra are passed on unchanged.
        ComponentConfigItemId cciid = RecipeComponentConfigItemIdHolder.getItemIdByCode(item.getId().getCode());
        return new ComponentConfigItem(item.getType(), cciid, item.getSupportVersion(),
                item.getPresentationVersion(), item.getReverseInvokerVersion(), item.getExtra());
    }

    /**
     * Gets the config.
     *
     * @param id the id
     * @param source the source
     * @return the config
     */
    public ComponentConfigItemList getConfig(final ComponentConfigId id, final InputSource source) {
        // The loaded list is only read. A new list is built so that the returned items carry the
        // registered ids, in the same order as loaded.
        ComponentConfigItemList jsonConf = ComponentConfigItemList.load(id, source);
        List<ComponentConfigItem> matchedConf = new ArrayList<ComponentConfigItem>();
        for (Iterator iterator = jsonConf.iterator(); iterator.hasNext();) {
            ComponentConfigItem item = (ComponentConfigItem) iterator.next();
            matchedConf.add(convertItem(item));
        }
        // Uses the config id reported by the loaded list, not the id argument.
        return new ComponentConfigItemList(jsonConf.getComponentConfigId(), matchedConf);
    }
}
