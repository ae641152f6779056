/*
 * Holds the mutable state of one dialog interaction: a random id, a lifecycle state that starts at
 * INITIAL, fixed params, the request to run next, and the speech recognition and recipe results
 * recorded as handling goes on. Equality and hashing use only the id, and each instance draws its
 * own id, so changing the other fields never changes how an interaction compares or hashes.
 * EMPTY_INTERACTION is a shared sentinel with default params and a NoOperationRequest, and isEmpty
 * tests for it. Subclasses override the update methods to add their own matching logic.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.UUID;

import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.NoOperationRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Interaction {

    public enum ContextState {
        INITIAL, QUEUED, RUNNING, STOPPED, DONE
    }

    /**
     * Anonymous subclass only so its toString reads clearly in logs. It still gets its own random
     * id, which is what isEmpty compares.
     */
    public static final Interaction EMPTY_INTERACTION = new Interaction() {

        @Override
        public String toString() {
            return "EMPTY_INTERACTION";
        }
    };

    /**
     * The only field read by equals and hashCode. Being fixed per instance, it keeps an
     * interaction findable in hash-based collections while its state changes.
     */
    private final UUID mInteractionId = UUID.randomUUID();

    /**
     * Changed only through updateContextState, which checks for null but does not restrict which
     * transitions are allowed.
     */
    private ContextState mContextState = ContextState.INITIAL;

    private final InteractionParams mParams;

    private SpeechRecognitionResult mSpeechRecognitionResult;

    private RecipeResult mRecipeResult;

    /**
     * Set only by updateRecipeResult and read only by toString.
     */
    private SAgentErrorCode mErrorCode;

    private InteractionRequest mNextRequest;

    private transient Logger mLogger = LoggerFactory.getLogger(Interaction.class);

    /**
     * Private, so only EMPTY_INTERACTION calls it.
     */
    private Interaction() {
        // EMPTY_INTERACTION
        this(new InteractionParams.Builder().build(), new NoOperationRequest());
    }

    /**
     * Package-private, so interactions are created by the factories in this package. Both
     * arguments are required to be non-null.
     */
    Interaction(final InteractionParams params, final InteractionRequest request) {
        mParams = Preconditions.checkNotNull(params);
        mNextRequest = Preconditions.checkNotNull(request);
    }

    /**
     * Null or any non-sentinel instance gives false, because equals rejects anything that is not
     * an Interaction with the sentinel's id.
     */
    public static boolean isEmpty(final Interaction interaction) {
        return EMPTY_INTERACTION.equals(interaction);
    }

    public void clearSpeechRecognitionResult() {
        mLogger.trace("Interaction#clearSpeechRecognitionResult()");
        mSpeechRecognitionResult = null;
    }

    @Override
    public boolean equals(final Object o) {
        // instanceof also accepts subclasses, so an InteractionWithPartial compares by id in the
        // same way.
        if (o instanceof Interaction) {
            return mInteractionId.equals(((Interaction) o).mInteractionId);
        }
        return false;
    }

    public ContextState getContextState() {
        return mContextState;
    }

    public String getInteractionId() {
        return mInteractionId.toString();
    }

    public InteractionRequest getNextRequest() {
        return mNextRequest;
    }

    public InteractionParams getParams() {
        return mParams;
    }

    public RecipeResult getRecipeResult() {
        mLogger.trace("Interaction#getRecipeResult() : result = {}", mRecipeResult);
        return mRecipeResult;
    }

    /**
     * Protected so subclasses can match a newly arrived recognition result against the stored one.
     */
    protected SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }

    @Override
    public int hashCode() {
        return mInteractionId.hashCode();
    }

    public boolean isRunning() {
        return ContextState.RUNNING.equals(mContextState);
    }

    /**
     * Null throws NullPointerException and leaves the current request unchanged.
     */
    public void setNextRequest(final InteractionRequest request) {
        mNextRequest = Preconditions.checkNotNull(request);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Interaction.class).add("mInteractionId", mInteractionId)
                .add("mContextState", mContextState).add("mParams", mParams)
                .add("mSpeechRecognitionResult", mSpeechRecognitionResult)
                .add("mRecipeResult", mRecipeResult).add("mErrorCode", mErrorCode)
                .add("mNextRequest", mNextRequest).toString();
    }

    public void updateContextState(final ContextState newState) {
        mLogger.trace("Interaction#updateContextState() : current = {}, new = {}", mContextState,
                newState);
        mContextState = Preconditions.checkNotNull(newState);
    }

    /**
     * Both values must be non-null. Callers pass SAgentErrorCode.NO_ERROR when the recipe
     * succeeded.
     */
    public void updateRecipeResult(final RecipeResult recipeResult, final SAgentErrorCode error) {
        mLogger.trace("Interaction#updateRecipeResult() : recipeResult = {}, error = {}", recipeResult,
                error);
        mRecipeResult = Preconditions.checkNotNull(recipeResult);
        mErrorCode = Preconditions.checkNotNull(error);
    }

    /**
     * Stores the result as given, null included. The error code only goes to the trace log here,
     * so a failed recognition still overwrites the stored result.
     */
    public void updateSpeechRecognitionResult(final SpeechRecognitionResult result,
            final SAgentErrorCode error) {
        mLogger.trace(
                "Interaction#updateSpeechRecognitionResult() : speechRecognitionResult = {}, error = {}",
                result, error);
        mSpeechRecognitionResult = result;
    }
}
