package com.draratro.csx.sagent.recipe.map.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.recipe.common.api.impl.ComponentKeyImpl;

/**
 * Class to manage MapTransitConfig
 *
 */
public final class MapTransitConfig {

    /**
     * car configuration
     */
    public final static RecipeKeyable carModeConfig = new ComponentKeyImpl(RecipeComponentConfigItemId.MAP, "CAR");

    /**
     * zero configuration
     */
    public final static RecipeKeyable zeroModeConfig = new ComponentKeyImpl(RecipeComponentConfigItemId.MAP, "0");

    /**
     * everyTime off configuration
     */
    public final static RecipeKeyable everyTimeOffConfig = new ComponentKeyImpl(RecipeComponentConfigItemId.MAP, "MAP_NAVI_TRANSIT_MODE_EVERY_TIME_OFF");
}
