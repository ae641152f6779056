/*
 * Keeps one current interaction, a FIFO queue of interactions waiting to run, and a list of
 * prepared interactions, and decides what happens to each new interaction. arbitrate applies its
 * checks in a fixed order, and the first match wins: already current means run; expired means
 * discard; then the same-type policy; a prepare interaction is stored; an idle arbitrator runs it;
 * force start cancels the current one; otherwise it is queued. The current slot is cleared lazily:
 * each method that reads it first resets a DONE interaction to EMPTY_INTERACTION. Every public
 * method is synchronized, so the three fields change together under one lock.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.LinkedList;
import java.util.Queue;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.ArbitrationResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.Interaction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.SummaryInfoInteraction;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.StartingPriority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interaction arbitration utility
 */
public class InteractionArbitratorImpl implements InteractionArbitrator {

    /**
     * Preset results are reused for each outcome that carries no per-call data. Only the
     * force-start path builds a fresh result, because it must name the interaction to cancel.
     */
    private static final ArbitrationResult NOP_AND_DISCARD_RESULT = new ArbitrationResult.Builder(
            ArbitrationResult.CurrentHandling.NO_OPERATION, ArbitrationResult.NewHandling.TO_DISCARD).build();

    private static final ArbitrationResult PREPARE_RESULT = new ArbitrationResult.Builder(
            ArbitrationResult.CurrentHandling.NO_OPERATION, ArbitrationResult.NewHandling.TO_PREPARE).build();

    private static final ArbitrationResult NOP_AND_RUN_RESULT = new ArbitrationResult.Builder(
            ArbitrationResult.CurrentHandling.NO_OPERATION, ArbitrationResult.NewHandling.TO_RUN).build();

    private static final ArbitrationResult NOP_AND_QUEUE_RESULT = new ArbitrationResult.Builder(
            ArbitrationResult.CurrentHandling.NO_OPERATION, ArbitrationResult.NewHandling.TO_QUEUE).build();

    /**
     * Holds the interactions waiting to become current, in arrival order. A LinkedList allows a
     * specific element to be removed when a newer interaction of the same type replaces it.
     */
    private Queue<Interaction> mQueuedInteractions = new LinkedList<>();
    /**
     * Only arbitrate adds to this list, and only PrepareInteraction instances. The lookup-by-id
     * methods enforce this with checkState.
     */
    private Queue<Interaction> mPrepareInteractions = new LinkedList<>();
    /**
     * This field is never null; EMPTY_INTERACTION marks that nothing is running.
     */
    private Interaction mCurrentInteraction = Interaction.EMPTY_INTERACTION;
    private transient Logger mLogger = LoggerFactory.getLogger(InteractionArbitratorImpl.class);

    /**
     * Returns the first element whose params share the interaction type, or null. The incoming
     * interaction must have a valid type, otherwise this throws IllegalStateException.
     */
    private Interaction findSameInteraction(Interaction interaction, Queue<Interaction> interactions) {
        Preconditions.checkState(interaction.getParams().hasValidInteractionType(), "Need InteractionType");

        InteractionParams params = interaction.getParams();
        for (Interaction interaction1 : interactions) {
            if (params.isSameInteractionType(interaction1.getParams())) {
                return interaction1;
            }
        }
        return null;
    }

    /**
     * Polls the head until it finds an interaction that has not expired. Expired ones are dropped
     * for good. Example: with a queue of [expired A, B, C], A is discarded, B is returned, and C
     * stays queued.
     */
    private Interaction getValidNextInteraction() {
        while (true) {
            Interaction interaction = mQueuedInteractions.poll();
            if (interaction == null) {
                return null;
            } else if (!interaction.getParams().getExpireCondition().isExpired()) {
                return interaction;
            }
        }
    }

    private boolean hasSameType(Interaction interaction) {
        if (findSameInteraction(interaction, mQueuedInteractions) != null) {
            return true;
        }

        if (findSameInteraction(interaction, mPrepareInteractions) != null) {
            return true;
        }

        // When nothing is running, this compares against the params of EMPTY_INTERACTION.
        InteractionParams currentParams = mCurrentInteraction.getParams();
        return interaction.getParams().isSameInteractionType(currentParams);
    }

    /**
     * Removes only the first match from the queue and the first from the prepare list. It never
     * touches the current interaction.
     */
    private void removeOldSameType(Interaction interaction) {
        Interaction oldInteraction = findSameInteraction(interaction, mQueuedInteractions);
        if (oldInteraction != null) {
            mQueuedInteractions.remove(oldInteraction);
            mLogger.trace("removeOldSameType() : {}", oldInteraction);
        }

        Interaction oldPrepareInteraction = findSameInteraction(interaction, mPrepareInteractions);
        if (oldPrepareInteraction != null) {
            mPrepareInteractions.remove(oldPrepareInteraction);
            mLogger.trace("removeOldSameType() : {}", oldPrepareInteraction);
        }
    }

    /**
     * A true result means the new interaction must be discarded. NO_OPERATION keeps everything.
     * LATEST_ONE evicts older waiting interactions of the same type and keeps the new one.
     * FIRST_ONE discards the new one if the same type is queued, prepared or current. Any other
     * value throws IllegalStateException.
     */
    private boolean removeSame(Interaction interaction) {
        InteractionParams params = interaction.getParams();

        boolean ret;

        switch (params.getSameTypePriority()) {
            case NO_OPERATION:
                ret = false;
                break;

            case LATEST_ONE:
                ret = false;
                removeOldSameType(interaction);
                break;

            case FIRST_ONE:
                ret = hasSameType(interaction);
                break;

            default:
                throw new IllegalStateException("Not supported SameTypePriority");
        }

        mLogger.trace("removeSame() : ret = {}", ret);
        return ret;
    }

    /**
     * A finished interaction stays in the slot until one of the public methods calls this.
     */
    private void updateCurrentInteractionFinished() {
        if (Interaction.ContextState.DONE.equals(mCurrentInteraction.getContextState())) {
            mCurrentInteraction = Interaction.EMPTY_INTERACTION;
        }
    }

    @Override
    public synchronized ArbitrationResult arbitrate(Interaction interaction) {
        Preconditions.checkNotNull(interaction);

        InteractionParams params = interaction.getParams();
        // This must run before the equality check, so that a finished current interaction is not
        // treated as still running.
        updateCurrentInteractionFinished();

        // Arbitrating the interaction that is already current says run again without queuing a
        // duplicate.
        if (mCurrentInteraction.equals(interaction)) {
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : current interaction. result {}", NOP_AND_RUN_RESULT);
            return NOP_AND_RUN_RESULT;
        }

        // Expiry is checked before the same-type policy, so an expired newcomer cannot evict live
        // interactions under LATEST_ONE.
        if (params.getExpireCondition().isExpired()) {
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : expired. result {}", NOP_AND_DISCARD_RESULT);
            return NOP_AND_DISCARD_RESULT;
        }

        if (removeSame(interaction)) {
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : discard same type. result {}", NOP_AND_DISCARD_RESULT);
            return NOP_AND_DISCARD_RESULT;
        }

        // Prepare interactions never become current here. They wait until getPrepareInteraction or
        // removePrepareInteraction finds them by id.
        if (interaction instanceof PrepareInteraction) {
            mPrepareInteractions.add(interaction);
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : prepare. result {}", PREPARE_RESULT);
            return PREPARE_RESULT;
        }

        if (Interaction.isEmpty(mCurrentInteraction)) {
            mCurrentInteraction = interaction;
            mLogger.trace("InteractionArbitratorImpl#arbitrate() : current is empty and run. result {}", NOP_AND_RUN_RESULT);
            return NOP_AND_RUN_RESULT;
        }

        StartingPriority startingPriority = params.getStartingPriority();
        // The old current interaction is returned for cancellation, and the new one takes the slot
        // at once; the queue is left unchanged.
        if (StartingPriority.FORCE_START.equals(startingPriority)) {
            Interaction currentInteraction = mCurrentInteraction;
            mCurrentInteraction = interaction;
            ArbitrationResult result = new ArbitrationResult.Builder(
                    ArbitrationResult.CurrentHandling.TO_CANCEL, ArbitrationResult.NewHandling.TO_RUN)
                    .appendToCancelInteraction(currentInteraction).build();

            mLogger.trace("InteractionArbitratorImpl#arbitrate() : cancel and run. result {}", result);
            return result;
        }

        // A queued interaction waits until pollInteractionQueue promotes it after the current one
        // finishes.
        mQueuedInteractions.add(interaction);
        mLogger.trace("InteractionArbitratorImpl#arbitrate() : queue. result {}", NOP_AND_QUEUE_RESULT);
        return NOP_AND_QUEUE_RESULT;
    }

    @Override
    public synchronized Queue<Interaction> getAllSummaryPrepareInteraction() {
        // Builds a new queue with the matching queued entries first, then the matching prepared
        // ones, each group in its original order.
        Queue<Interaction> ret = new LinkedList<>();

        for (Interaction interaction : mQueuedInteractions) {
            if (interaction instanceof SummaryInfoInteraction) {
                ret.add(interaction);
            }
        }

        for (Interaction interaction : mPrepareInteractions) {
            if (interaction instanceof SummaryInfoInteraction) {
                ret.add(interaction);
            }
        }
        return ret;
    }

    @Override
    public synchronized Interaction getCurrentInteraction() {
        updateCurrentInteractionFinished();
        return mCurrentInteraction;
    }

    @Override
    public synchronized Interaction getPrepareInteraction(String prepareTypeId) {
        Preconditions.checkNotNull(prepareTypeId);
        for (Interaction preparedInteraction : mPrepareInteractions) {
            // Any entry that is not a PrepareInteraction fails with IllegalStateException.
            Preconditions.checkState(preparedInteraction instanceof PrepareInteraction);
            PrepareInteraction prepareInteraction = (PrepareInteraction)preparedInteraction;
            if (prepareInteraction.isSamePrepareTypeId(prepareTypeId)) {
                return prepareInteraction;
            }
        }

        return null;
    }

    @Override
    public synchronized Interaction pollInteractionQueue() {
        updateCurrentInteractionFinished();
        // Throws if the current interaction is not yet DONE, so callers must finish the current
        // interaction before polling.
        Preconditions.checkState(Interaction.isEmpty(mCurrentInteraction), "must be CurrentInteraction finished");

        // A null result means the queue was empty or held only expired entries; the slot then
        // stays EMPTY_INTERACTION.
        Interaction ret = getValidNextInteraction();
        if (ret != null) {
            mCurrentInteraction = ret;
        }
        return ret;
    }

    @Override
    public synchronized void removeAllSummaryPrepareInteraction() {
        // Builds filtered copies and swaps the fields in, instead of removing elements while
        // iterating.
        Queue<Interaction> newQueuedInteractions = new LinkedList<>();
        for (Interaction interaction : mQueuedInteractions) {
            if (!(interaction instanceof SummaryInfoInteraction)) {
                newQueuedInteractions.add(interaction);
            }
        }

        mQueuedInteractions = newQueuedInteractions;

        Queue<Interaction> newPrepareInteractions = new LinkedList<>();
        for (Interaction interaction : mPrepareInteractions) {
            if (!(interaction instanceof SummaryInfoInteraction)) {
                newPrepareInteractions.add(interaction);
            }
        }

        mPrepareInteractions = newPrepareInteractions;
    }

    @Override
    public synchronized Interaction removePrepareInteraction(String prepareTypeId) {
        Preconditions.checkNotNull(prepareTypeId);
        for (Interaction preparedInteraction : mPrepareInteractions) {
            Preconditions.checkState(preparedInteraction instanceof PrepareInteraction);
            PrepareInteraction prepareInteraction = (PrepareInteraction)preparedInteraction;
            if (prepareInteraction.isSamePrepareTypeId(prepareTypeId)) {
                // It returns right after the removal, so the iterator is never advanced over the
                // modified list.
                mPrepareInteractions.remove(prepareInteraction);
                return prepareInteraction;
            }
        }

        return null;
    }

    @Override
    public synchronized void updateCurrentResult(RecipeResult result, SAgentErrorCode errorCode) {
        // A DONE interaction is cleared first, so updates that arrive after completion, or while
        // idle, are ignored.
        updateCurrentInteractionFinished();
        if (!Interaction.isEmpty(mCurrentInteraction)) {
            mCurrentInteraction.updateRecipeResult(result, errorCode);
        }
    }

    @Override
    public synchronized void updateCurrentState(Interaction.ContextState state) {
        updateCurrentInteractionFinished();
        if (!Interaction.isEmpty(mCurrentInteraction)) {
            mCurrentInteraction.updateContextState(state);
        }
    }
}
