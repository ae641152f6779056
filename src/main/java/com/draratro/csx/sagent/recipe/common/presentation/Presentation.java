package com.draratro.csx.sagent.recipe.common.presentation;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds messages that will be visually or verbally presented for the user.
 *
 */
public interface Presentation extends Transportable {
    /**
     * Get presentation messages.
     *
     * @return Presentation messages.
     */
    List<SpeechPresentationMessage> getMessages();

    /**
     * Get presentation messages.
     *
     * @param locale Prepared to locale.
     * @return Presentation messages.
     */
    List<SpeechPresentationMessage> getMessages(Locale locale);

    /**
     * Get presentation ID.
     *
     * @return Presentation ID.
     */
    UUID getPresentationUUID();

    /**
     * Get recipe function.
     *
     * @return Recipe function.
     */
    RecipeFunction getRecipeFunction();

    /**
     * Get recipe function state.
     *
     * @return Recipe function state.
     */
    RecipeFunctionState getRecipeFunctionState();

    /**
     * Check if messages for a given language exists.
     *
     * @param locale Language to be checked.
     * @return Messages for a given language exists or not.
     */
    boolean hasMessages(Locale locale);
}
