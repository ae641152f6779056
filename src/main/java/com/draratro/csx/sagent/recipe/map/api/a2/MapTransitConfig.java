package com.draratro.csx.sagent.recipe.map.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.RecipeConfigItem;
import com.draratro.csx.sagent.recipe.common.api.impl.RecipeConfigItemImpl;

/**
 * Class to manage MapTransitConfig
 *
 */
public final class MapTransitConfig {

    /**
     * car configuration
     */
    public final static RecipeConfigItem carModeConfig = new RecipeConfigItemImpl(RecipeComponentConfigItemId.MAP, "CAR");

    /**
     * zero configuration
     */
    public final static RecipeConfigItem zeroModeConfig = new RecipeConfigItemImpl(RecipeComponentConfigItemId.MAP, "0");

    /**
     * everyTime off configuration
     */
    public final static RecipeConfigItem everyTimeOffConfig = new RecipeConfigItemImpl(RecipeComponentConfigItemId.MAP, "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF");
}
