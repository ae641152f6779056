/*
 * Immutable outcome built by the dialog task's context. The constructor checks the error code and
 * result, then stores them with the previous recipe result, and the getters return them unchanged.
 */
package jp.co.draratro.agent.client.speech.recognition.task;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionOutcome;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

public final class SpeechRecognitionOutcomeImpl implements SpeechRecognitionOutcome {

    public SpeechRecognitionOutcomeImpl(final RecipeResult previousRecipeResult, final SAgentErrorCode errorCode, final SpeechRecognitionResult speechRecognitionResult) {
        // The code must not be null, and a result is required only for NO_ERROR. For example, an
        // error code with a null result is accepted, but NO_ERROR with a null result throws
        // IllegalArgumentException. The previous recipe result may be null.
        Preconditions.checkArgument(errorCode != null);
        Preconditions.checkArgument(errorCode != SAgentErrorCode.NO_ERROR || speechRecognitionResult != null);
        this.mPreviousRecipeResult = previousRecipeResult;
        this.mErrorCode = errorCode;
        this.mSpeechRecognitionResult = speechRecognitionResult;
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    @Override
    public RecipeResult getPreviousRecipeResult() {
        return mPreviousRecipeResult;
    }

    @Override
    public SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }

    private final SpeechRecognitionResult mSpeechRecognitionResult;

    private final SAgentErrorCode mErrorCode;

    private final RecipeResult mPreviousRecipeResult;
}
