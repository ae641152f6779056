/*
 * Default checker that accepts every error code and every recipe result, and does nothing when
 * preparation fails. For a recipe result it first pulls the function, the function state and the
 * presentation list out of the result's presentation set and passes them to isUsefulPresentation,
 * so a subclass can filter results by overriding that one method.
 */
package jp.co.draratro.agent.client.model.dialog.checker;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * PresentationChecker のデフォルト実装です。
 *
 */
public class PresentationCheckerDefault extends PresentationChecker {

    /**
     * Protected, so instances come only from PresentationChecker's getter and reset paths or from
     * subclasses.
     */
    protected PresentationCheckerDefault() {
    }

    @Override
    public boolean isUsefulResult(final SAgentErrorCode errorCode) {
        // すべてのエラーコードを通すように、trueを返す。
        // 必要なら、ここでエラーコードのチェックを行う
        return true;
    }

    @Override
    public boolean isUsefulResult(final RecipeResult recipeResult) {
        // Each step of this chain is dereferenced before the check runs, so a null anywhere in it
        // throws before isUsefulPresentation is reached, even though the default check ignores the
        // values.
        final PresentationSet presentationSet = recipeResult.getPresentationSet();
        final RecipeFunction recipeFunction = presentationSet.getRecipeFunction().getRecipeFunction();
        final RecipeFunctionState recipeFunctionState = presentationSet.getRecipeFunctionStateInfo().getRecipeFunctionState();
        final List<Presentation> presentationList = presentationSet.getPresentations();

        return isUsefulPresentation(presentationList, recipeFunction, recipeFunctionState);
    }

    protected boolean isUsefulPresentation(final List<Presentation> presentationList, final RecipeFunction recipeFunction, final RecipeFunctionState recipeFunctionState) {
        // すべてのPresentationを通すように、trueを返す。
        // 必要なら、ここでPresentationのチェックを行う
        return true;
    }

    @Override
    public void onPrepareFailed() {

    }
}
