/*
 * Holds a single constant RecipeKeyable, built from the GREETING config item id and the name
 * OOBE_GREETING_PARAM_KEY.
 */
package com.draratro.csx.sagent.recipe.greeting.config;

import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.ComponentKeyImpl;

public class OobeGreetingParams
{
    public static final RecipeKeyable oobeParamKey = new ComponentKeyImpl(RecipeComponentConfigItemId.GREETING, "OOBE_GREETING_PARAM_KEY");
}
