/*
 * PrepareInteraction variant that, when the parent yields two or more recipe results, merges them
 * into one synthetic result. The merged presentations are every non-state presentation of each
 * result in order, followed by a single DONE state presentation. Function info, function state,
 * response complexity and start time are read from the first result. With zero or one result, the
 * parent's list is returned as is.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

public class PrepareCombinedInteraction extends PrepareInteraction {

    /**
     * The sentence argument is passed to the parent in the position the factories use for the
     * conduct string.
     */
    public PrepareCombinedInteraction(InteractionParams params, String sentence,
            PrepareListener listener, Event... events) {
        super(params, sentence, listener, events);
    }

    @Override
    public List<RecipeResult> getRecipeResults() {
        final List<RecipeResult> recipeResults = super.getRecipeResults();
        // Zero or one result needs no merging.
        if (recipeResults.size() <= 1) {
            return recipeResults;
        }

        // 2つ以上なら、複数の結果のpresentationsを合体して、1つのみを出す
        final List<Presentation> presentations = new ArrayList<>();
        for (final RecipeResult r : recipeResults) {
            final List<Presentation> childPrsentations = r.getPresentationSet().getPresentations();
            for (Presentation presentation : childPrsentations) {
                // Each input's state presentation must already be DONE, otherwise
                // IllegalStateException. These are dropped so only one DONE closes the merged
                // list.
                if (presentation instanceof StatePresentation) {
                    final StatePresentation statePresentation = (StatePresentation) presentation;
                    Preconditions.checkState(StatePresentation.State.DONE.equals(statePresentation.getState()));
                } else {
                    presentations.add(presentation);
                }
            }
        }
        // Example: A gives [p1, DONE] and B gives [p2, DONE], so the merged list is [p1, p2,
        // DONE].
        presentations.add(new StatePresentation(StatePresentation.State.DONE));
        // Anonymous result. Each getPresentationSet call builds a new PresentationSet, but all of
        // them return the same merged list.
        return Collections.singletonList((RecipeResult)new RecipeResult() {

            @Override
            public PresentationSet getPresentationSet() {
                return new PresentationSet() {

                    @Override
                    public DialogState getDialogState() {
                        // Fixed at DONE, matching the state presentation appended above.
                        return DialogState.DONE;
                    }

                    @Override
                    public List<Presentation> getPresentations() {
                        return presentations;
                    }

                    @Override
                    public RecipeFunctionInfo getRecipeFunction() {
                        // Read from the first result on every call, not copied when merging.
                        return recipeResults.get(0).getPresentationSet().getRecipeFunction();
                    }

                    @Override
                    public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
                        return recipeResults.get(0).getPresentationSet()
                                .getRecipeFunctionStateInfo();
                    }

                    @Override
                    public ResponseComplexity getResponseComplexity() {
                        return recipeResults.get(0).getPresentationSet().getResponseComplexity();
                    }
                };
            }

            @Override
            public long getStartedTime() {
                // The merged result reports the first result's start time.
                return recipeResults.get(0).getStartedTime();
            }
        });
    }
}
