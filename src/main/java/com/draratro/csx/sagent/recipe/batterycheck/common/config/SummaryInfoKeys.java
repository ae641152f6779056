/*
 * Builds two constant string keys for the battery-check component. Each is made by
 * EventKeys.eventKey from the battery-check component id and its own fixed name, and both are
 * computed once when the class loads.
 */
package com.draratro.csx.sagent.recipe.batterycheck.common.config;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public class SummaryInfoKeys {

    public static final String batteryCheckTypeKey =
            EventKeys.eventKey(RecipeComponentConfigItemId.BATTERYCHECK, "SUMMARY_INFO_BATTERY_CHECK_TYPE");

    public static final String demoTtsKey =
            EventKeys.eventKey(RecipeComponentConfigItemId.BATTERYCHECK, "SUMMARY_INFO_DEMO_TTS");

}
