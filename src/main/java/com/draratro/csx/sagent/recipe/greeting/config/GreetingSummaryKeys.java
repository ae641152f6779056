package com.draratro.csx.sagent.recipe.greeting.config;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

/**
 * Greetingサマリーに含まれる項目を定義する.<br>
 *
 */
public class GreetingSummaryKeys
{
    /**
     * Greeting type key.
     */
    public static final String greetingType = EventKeys.eventKey(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_GREETING_TYPE");

    /**
     * Greeting beginning type key.
     */
    public static final String greetingBeginType = EventKeys.eventKey(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_GREETING_BEGIN_TYPE");

    /**
     * Greeting end type key.
     */
    public static final String greetingEndType = EventKeys.eventKey(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_GREETING_END_TYPE");

    /**
     * Demo TTS key.
     */
    public static final String demoTts = EventKeys.eventKey(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_DEMO_TTS");

    /**
     * Last speak today key.
     */
    public static final String lastSpeakTodayType = EventKeys.eventKey(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_LAST_SPEAK_TODAY_TYPE");

    /**
     * Owner name key.
     */
    public static final String ownerNameType = EventKeys.eventKey(RecipeComponentConfigItemId.GREETING, "SUMMARY_INFO_OWNER_NAME_TYPE");
}
