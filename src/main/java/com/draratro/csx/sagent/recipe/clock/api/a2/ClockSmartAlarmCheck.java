/*
 * Publishes one RecipeKeyable constant that pairs the CLOCK component ID with the name
 * SMART_ALARM_24HOURS_CHECK. The final class keeps no other state.
 */
package com.draratro.csx.sagent.recipe.clock.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.ComponentKeyImpl;

public final class ClockSmartAlarmCheck {

    /** スマートアラームチェックのキー */
    public static final RecipeKeyable smartAlarm24HoursCheck = new ComponentKeyImpl(RecipeComponentConfigItemId.CLOCK,
            "SMART_ALARM_24HOURS_CHECK");

}
