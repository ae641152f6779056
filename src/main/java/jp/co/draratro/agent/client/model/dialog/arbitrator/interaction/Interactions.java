/*
 * Static factory for interactions, grouped by what starts them: events, plain sentences, UI docs,
 * starting recognition, ready-made recipe results, and prepare events. Most methods wrap a request
 * in an InteractionWithPartial. They use FORCE_START_PARAM for sentences, recognition and forced
 * events, NORMAL_PARAM for ordinary events and UI docs, or params the caller supplies. The
 * recipe-result factories build an interaction with a PresentationRequest and record the given
 * result with NO_ERROR before returning it.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PresentationRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecipeRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecognitionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.StartingPriority;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.SentenceRecognitionResult;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

public final class Interactions {

    /**
     * Built once and shared by every interaction the factories create with it.
     */
    public static final InteractionParams FORCE_START_PARAM = new InteractionParams.Builder()
            .appendStartingPriority(StartingPriority.FORCE_START).build();

    public static final InteractionParams NORMAL_PARAM = new InteractionParams.Builder()
            .appendStartingPriority(StartingPriority.NORMAL).build();

    private Interactions() {
        // INSTANCEを生成させない
    }

    /**
     * Wraps the text in a SentenceRecognitionResult, so the recipe request carries it where a
     * recognition result would go.
     */
    public static RecipeRequest createRequestWithSentence(final String sentence) {
        return new RecipeRequest.Builder().appendSpeechRecognitionResult(
                new SentenceRecognitionResult(sentence)).build();
    }

    /**
     * Unlike createWithPrepareEvent, this returns a PrepareCombinedInteraction, which merges two
     * or more recipe results into one.
     */
    public static PrepareInteraction createWithCombinedPrepareEvent(final String conduct,
            final PrepareListener prepareListener,
            final Event... events) {
        return new PrepareCombinedInteraction(NORMAL_PARAM, conduct, prepareListener,
                events);
    }

    /**
     * The three event factories differ only in params: NORMAL_PARAM here, caller-supplied in
     * createWithEventParam, and FORCE_START_PARAM in createWithForceEvent.
     */
    public static Interaction createWithEvent(
            final Event event,
            final InteractionWithPartial.InteractionWithPartialListener listener) {
        return new InteractionWithPartial(NORMAL_PARAM, new RecipeRequest.Builder()
                .appendEvent(event).build(), listener);
    }

    public static Interaction createWithEventParam(final Event event,
                                                   final InteractionParams params,
            final InteractionWithPartial.InteractionWithPartialListener listener) {
        return new InteractionWithPartial(params,
                new RecipeRequest.Builder().appendEvent(event).build(), listener);
    }

    public static Interaction createWithForceEvent(final Event event,
            final InteractionWithPartial.InteractionWithPartialListener listener) {
        return new InteractionWithPartial(FORCE_START_PARAM, new RecipeRequest.Builder()
                .appendEvent(event).build(), listener);
    }

    public static PrepareInteraction createWithPrepareEvent(final String conduct,
            final PrepareListener prepareListener, final Event... events) {
        return new PrepareInteraction(NORMAL_PARAM, conduct, prepareListener, events);
    }

    /**
     * Same as the overload above but with caller-supplied params instead of NORMAL_PARAM.
     */
    public static PrepareInteraction createWithPrepareEvent(final InteractionParams params,
            final String conduct,
            final PrepareListener prepareListener,
            final Event... events) {
        return new PrepareInteraction(params, conduct, prepareListener, events);
    }

    /**
     * The result is recorded before the interaction is returned. A null recipeResult throws
     * NullPointerException from updateRecipeResult.
     */
    public static Interaction createWithRecipeResult(final RecipeResult recipeResult,
            final InteractionParams params,
            final InteractionWithPartial.InteractionWithPartialListener listener) {
        final Interaction interaction = new InteractionWithPartial(params,
                new PresentationRequest(), listener);
        interaction.updateRecipeResult(recipeResult, SAgentErrorCode.NO_ERROR);
        return interaction;
    }

    public static Interaction createWithSentence(final String sentence,
            final InteractionWithPartial.InteractionWithPartialListener listener) {
        return new InteractionWithPartial(FORCE_START_PARAM, createRequestWithSentence(sentence),
                listener);
    }

    /**
     * Response complexity is fixed at NORMAL. Only the post-trigger flag comes from the caller.
     */
    public static Interaction createWithStartingRecognition(final boolean recognizePostTrigger,
            final InteractionWithPartial.InteractionWithPartialListener listener) {
        return new InteractionWithPartial(FORCE_START_PARAM, new RecognitionRequest(
                ResponseComplexity.NORMAL, recognizePostTrigger), listener);
    }

    public static PrepareInteraction createWithSummaryInfoPrepareEvent(final String conduct,
            final PrepareListener prepareListener,
            final Event... events) {
        return new SummaryInfoPrepareInteraction(NORMAL_PARAM, conduct, prepareListener, events);
    }

    /**
     * Takes no listener, unlike the other recipe-result factory. The recipe result is recorded in
     * the same way before returning.
     */
    public static Interaction createWithSummaryInfoRecipeResult(final RecipeResult recipeResult,
                                                                  final InteractionParams params) {
        final Interaction interaction = new SummaryInfoInteraction(params, new PresentationRequest());

        interaction.updateRecipeResult(recipeResult, SAgentErrorCode.NO_ERROR);
        return interaction;
    }

    public static Interaction createWithUiDoc(final UiDoc uiDoc,
            final InteractionWithPartial.InteractionWithPartialListener listener) {
        return new InteractionWithPartial(NORMAL_PARAM,
                new RecipeRequest.Builder().appendUiDoc(uiDoc).build(), listener);
    }
}
