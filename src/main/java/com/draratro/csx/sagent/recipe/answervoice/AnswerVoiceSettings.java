/*
 * Holds one component key for the default answer voice setting, built from the DEFAULT component
 * ID and a fixed parameter key string.
 */
package com.draratro.csx.sagent.recipe.answervoice;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.recipe.common.api.impl.ComponentKeyImpl;

public class AnswerVoiceSettings {
    public static final RecipeKeyable defaultVoiceSetting = new ComponentKeyImpl(
            RecipeComponentConfigItemId.DEFAULT,
            "DEFAULT_ANSWER_VOICE_SETTING_PARAM_KEY");
}
