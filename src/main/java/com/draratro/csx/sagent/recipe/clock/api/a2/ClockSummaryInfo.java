/*
 * Defines three event key strings for clock summaries: date, time, and date with time. Each is
 * built once at class load by EventKeys.eventKey from the CLOCK component ID and a fixed name.
 */
package com.draratro.csx.sagent.recipe.clock.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public class ClockSummaryInfo {
    public final static String clockDateSummary = EventKeys.eventKey(RecipeComponentConfigItemId.CLOCK, "SUMMARY_INFO_CLOCK_DATE");
    public final static String clockTimeSummary = EventKeys.eventKey(RecipeComponentConfigItemId.CLOCK, "SUMMARY_INFO_CLOCK_TIME");
    public final static String clockDateTimeSummary = EventKeys.eventKey(RecipeComponentConfigItemId.CLOCK, "SUMMARY_INFO_CLOCK_DATE_TIME");
}
