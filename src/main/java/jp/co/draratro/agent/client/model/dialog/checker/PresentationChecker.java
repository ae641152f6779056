/*
 * Process-wide holder for a replaceable checker that decides whether an error code or a recipe
 * result is worth presenting, and that is told when preparation fails. All access is synchronized.
 * The getter creates the default on first use, and passing null to the setter or calling unset
 * installs a fresh default, so the getter never returns null.
 */
package jp.co.draratro.agent.client.model.dialog.checker;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

public abstract class PresentationChecker {

    private static PresentationChecker sPresentationChecker = null;

    public static synchronized PresentationChecker getPresentationChecker() {
        if (sPresentationChecker == null) {
            sPresentationChecker = new PresentationCheckerDefault();
        }
        return sPresentationChecker;
    }

    public static synchronized void setPresentationChecker(final PresentationChecker presentationChecker) {
        sPresentationChecker = (presentationChecker == null) ? new PresentationCheckerDefault() : presentationChecker;
    }

    public static synchronized void unsetPresentationChecker() {
        setPresentationChecker(null);
    }


    public abstract boolean isUsefulResult(final SAgentErrorCode errorCode);

    public abstract boolean isUsefulResult(final RecipeResult recipeResult);

    public abstract void onPrepareFailed();
}
