/*
 * Lists the recipe and command pairs that an intent action may trigger; the condition checks every
 * constant, while the handler reacts to REPLY_SNS by name.
 */
package jp.co.draratro.agent.client.model.notification.intent;

import com.google.common.base.Preconditions;

/**
 * List of reaction intent target.
 */
public enum IntentActionEventList {

    REPLY_SNS("COMMUNICATION", "REPLY");
    private String mCommand;
    private String mRecipe;

    /**
     * The recipe comes first and the command second, the same order as in the intent's parameter
     * list.
     */
    IntentActionEventList(String recipe, String command) {
        mRecipe = recipe;
        mCommand = command;
    }

    public String getCommand() {
        return mCommand;
    }

    public String getRecipe() {
        return mRecipe;
    }

    /**
     * Both arguments must be non-null or a NullPointerException is thrown; both strings must match
     * exactly, case included.
     */
    public boolean isMatch(String recipe, String command) {
        Preconditions.checkNotNull(recipe);
        Preconditions.checkNotNull(command);
        return mRecipe.equals(recipe) && mCommand.equals(command);
    }
}
