package com.draratro.csx.sagent.recipe.batterycheck.common.config;

import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.ComponentKeyImpl;

/**
 * アクセサリのバッテリー下限の設定
 */
public final class AccessoryLowLimitConfig {
    
    /**
     * 設定
     */
    public static final RecipeKeyable accessoryLowLimitItem = new ComponentKeyImpl(
        RecipeComponentConfigItemId.BATTERYCHECK,
        "ACCESSORY_LOW_LIMIT"
    );
}
