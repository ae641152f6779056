package jp.co.draratro.agent.recipe.summaryinfo.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

/**
 * Event keys for summary info recipe.
 */
public class SummaryInfoKeys {
    /** Summary information event. */
    public static final String summaryInfoMain = EventKeys.eventKey(RecipeComponentConfigItemId.SUMMARYINFO,
            "SUMMARY_INFO_MAIN");
    /** Event to execute for all on type of summary information. */
    public static final String summaryInfoAllOnType = EventKeys.eventKey(RecipeComponentConfigItemId.SUMMARYINFO,
            "SUMMARY_INFO_ALL_ON_TYPE");
    /** Event to force reading of summary information. */
    public static final String summaryInfoForceReadType = EventKeys.eventKey(RecipeComponentConfigItemId.SUMMARYINFO,
            "SUMMARY_INFO_FORCE_READ_TYPE");
}
