/*
 * Holds the string keys for news summary information, each built by EventKeys.eventKey from the
 * NEWS component config id and its own suffix; the keys are computed once when the class loads.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public class NewsSummaryInfoKeys {
    public static final String newsTypeKey = EventKeys.eventKey(RecipeComponentConfigItemId.NEWS,
            "SUMMARY_INFO_NEWS_TYPE");
    public static final String demoTtsKey = EventKeys.eventKey(RecipeComponentConfigItemId.NEWS,
            "SUMMARY_INFO_DEMO_TTS");
    public static final String lastAnswerTimeKey = EventKeys
            .eventKey(RecipeComponentConfigItemId.NEWS,
                    "SUMMARY_INFO_LAST_ANSWER_TIME_KEY");
}
