package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Queue;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.ArbitrationResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interaction;

/**
 * Decides from where a new dialog should be started and how the previous dialog should be handled.
 */
public interface InteractionArbitrator {

    /**
     * Arbitrate which dialog should be run.
     *
     * @param interactionParams new Interaction
     * @return arbitration result
     */
    ArbitrationResult arbitrate(Interaction interactionParams);

    /**
     * Get all queued and prepared summary info interactions.
     *
     * @return all summary info interactions in the queues.
     */
    Queue<Interaction> getAllSummaryPrepareInteraction();

    /**
     * Get current running Interaction.
     *
     * @return Interaction.EMPTY_INTERACTION if there is no current Interaction.
     */
    Interaction getCurrentInteraction();

    /**
     * Get prepare Interaction by PrepareTypeId.
     *
     * @param prepareTypeId PrepareTypeId
     * @return interaction, or null if there is none
     */
    Interaction getPrepareInteraction(String prepareTypeId);

    /**
     * Get Interaction from interaction queue.
     *
     * @return Interaction if there is queued Interaction. Return null if there is no queued Interaction.
     */
    Interaction pollInteractionQueue();

    /**
     * Remove all summary info interactions from the queues.
     */
    void removeAllSummaryPrepareInteraction();

    /**
     * Removed queued prepare Interaction by PrepareTypeId.
     *
     * @param prepareTypeId PrepareTypeId
     * @return interaction, or null if there is none
     */
    Interaction removePrepareInteraction(String prepareTypeId);

    /**
     * Update current running interaction's recipe result.
     *
     * @param result    result
     * @param errorCode error code
     */
    void updateCurrentResult(RecipeResult result, SAgentErrorCode errorCode);

    /**
     * Update current running interaction's state.
     *
     * @param state context state
     */
    void updateCurrentState(Interaction.ContextState state);
}
