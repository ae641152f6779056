package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.PresentationUtils;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Base class for Presentation object shared by all recipes.
 * The class will hold all the messages depending on supporting languages.
 *
 */

public class BasePresentation implements Presentation {

    private List<SpeechPresentationMessage> mSpeechMessages = new ArrayList<SpeechPresentationMessage>();
    private Map<Locale, List<SpeechPresentationMessage>> mLocaleSpeechMessages = new HashMap<Locale, List<SpeechPresentationMessage>>();
    /**
     * Each presentation gets a new random ID when it is created.
     */
    private UUID mPresentationId = PresentationUtils.randomUuid();
    private RecipeFunctionInfo mRecipeFunctionInfo = new RecipeFunctionInfo();
    private RecipeFunctionStateInfo mRecipeFunctionStateInfo = new RecipeFunctionStateInfo();
    private ResponseComplexity mResponseComplexity;

    /**
     * This method is used to add a message for default language.
     * Currently as speech messages are a list, the logic will concatenate all messages in sequence,
     * use with caution.
     *
     * @param message Message to be added.
     */
    public final void addMessage(SpeechPresentationMessage message) {
        mSpeechMessages.add(message);
    };

    /**
     * Currently as speech messages are a list, the logic will concatenate all messages in sequence,
     * use with caution.
     *
     * @param locale Locale corresponds to a message.
     * @param message Message added for corresponding language
     */
    public final void addMessage(Locale locale, SpeechPresentationMessage message) {
        // Creates the list for a locale on first use; later messages are appended in the order
        // they are added.
        List<SpeechPresentationMessage> tmpMessage = mLocaleSpeechMessages.get(locale);
        if (tmpMessage == null) {
            tmpMessage = new ArrayList<>();
        }
        tmpMessage.add(message);
        mLocaleSpeechMessages.put(locale, tmpMessage);
    }

    /**
     * Clear all messages in all supported languages.
     */
    public final void clearMessage() {
        mSpeechMessages.clear();
        mLocaleSpeechMessages.clear();
    }

    /**
     * Clear messages for a specific language.
     *
     * @param locale Language to be cleared.
     */
    public final void clearMessage(Locale locale) {
        // Removes only the per-locale messages; the default-language list is kept.
        mLocaleSpeechMessages.remove(locale);
    }

    @Override
    public final List<SpeechPresentationMessage> getMessages() {
        // Returns the live list, so callers such as ErrorPresentation can add to it directly.
        return mSpeechMessages;
    }

    /**
     * Load and return messages for a given language.
     *
     * @param locale Language.
     * @return List of presentation message.
     */
    @Override
    public final List<SpeechPresentationMessage> getMessages(Locale locale) {
        List<SpeechPresentationMessage> messages = mLocaleSpeechMessages.get(locale);
        if (messages == null) {
            // A locale with no messages added throws instead of returning an empty list; call
            // hasMessages first.
            throw new IllegalStateException("Unsupported language.");
        }
        return messages;
    }

    @Override
    public final UUID getPresentationUUID() {
        return mPresentationId;
    }

    @Override
    public RecipeFunction getRecipeFunction() {
        if (mRecipeFunctionInfo == null) {
            return null;
        }
        return mRecipeFunctionInfo.getRecipeFunction();
    }

    @Override
    public RecipeFunctionState getRecipeFunctionState() {
        if (mRecipeFunctionStateInfo == null) {
            return null;
        }
        return mRecipeFunctionStateInfo.getRecipeFunctionState();
    }

    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    @Override
    public boolean hasMessages(Locale locale) {
        return mLocaleSpeechMessages.keySet().contains(locale);
    }

    public void setRecipeFunction(RecipeFunction recipeFunction) {
        // Values that are not enum constants, including null, are ignored without an error, and
        // the previous value stays.
        if (!(recipeFunction instanceof Enum)) {
            return;
        }

        if (mRecipeFunctionInfo != null) {
            mRecipeFunctionInfo.setRecipeFunction(recipeFunction);
        }
    }

    public void setRecipeFunctionState(RecipeFunctionState recipeFunctionState) {
        if (!(recipeFunctionState instanceof Enum)) {
            return;
        }

        // Checks mRecipeFunctionInfo, not mRecipeFunctionStateInfo, before setting the state; both
        // are non-null from field initialisation.
        if (mRecipeFunctionInfo != null) {
            mRecipeFunctionStateInfo.setRecipeFunctionState(recipeFunctionState);
        }
    }

    public void setResponseComplexity(ResponseComplexity responseComplexity) {
        // Null is rejected with NullPointerException; the getter can still return null if this is
        // never called.
        mResponseComplexity = Preconditions.checkNotNull(responseComplexity);
    }
}
