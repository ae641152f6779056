package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.List;
import java.util.UUID;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class for external app.
 */
public class ExternalDialogHelper {

    private static final Logger mLogger = LoggerFactory.getLogger(ExternalDialogHelper.class);

    @Nullable
    private SpeechRecognitionResultForExternal mLastResult;

    ExternalDialogHelper() {
    }

    /**
     * Get resultId from passed {@link SpeechRecognitionResult}.
     * @param result For source.
     * @return result id or null.
     */
    @Nullable
    public static UUID getResultId(@Nullable final SpeechRecognitionResult result) {
        // Only results created by this helper carry an id; other result types give null.
        return result instanceof SpeechRecognitionResultForExternal ?
                ((SpeechRecognitionResultForExternal) result).mResultId :
                null;
    }

    /**
     * Get top sentence from passed {@link SpeechRecognitionResult}.
     * @param result For source.
     * @return top sentence or null.
     */
    @Nullable
    public static String getTopSentence(@Nullable final SpeechRecognitionResult result) {
        final List<String> sentences = result != null ? result.getSentences() : null;
        // An empty or null sentence list gives null rather than throwing.
        final String topSentence = sentences != null && sentences.size() > 0 ? sentences.get(0) : null;
        return topSentence;
    }

    /**
     * Creates result for external app.
     * @param errorCode An error code.
     * @param previousRecipeResult A result of {@link RecipeResult}.
     * @param speechRecognitionResult For source.
     * @return A result for external app.
     */
    @NonNull
    /* package */ SpeechRecognitionResultForExternal createSpeechRecognitionResult(@NonNull SAgentErrorCode errorCode,
                                                                                    @Nullable RecipeResult previousRecipeResult,
                                                                                    @Nullable SpeechRecognitionResult speechRecognitionResult) {
        // Create instance.
        SpeechRecognitionResultForExternal result =
                new SpeechRecognitionResultForExternal(errorCode, previousRecipeResult, speechRecognitionResult);
        mLogger.trace("createSpeechRecognitionResult() : result={}", result);
        return result;
    }

    /**
     * Poll result for external app.
     * @param requestResultId Should be same as SpeechRecognitionResultForExternal.mResultId.
     * @return SpeechRecognitionResult or null.
     */
    @Nullable
    /* package */ synchronized SpeechRecognitionResultForExternal pollExternalResult(@NonNull UUID requestResultId) {
        mLogger.trace("pollExternalResult() : resultId={}, mLastResult={}", requestResultId, mLastResult);
        // A result is handed out once only: it must match the requested id, and it is cleared
        // after it is returned, so a second poll with the same id returns null.
        if (mLastResult != null && mLastResult.mResultId.equals(requestResultId)) {
            SpeechRecognitionResultForExternal result = mLastResult;
            mLastResult = null;
            return result;
        } else {
            // A mismatched or already consumed id leaves any stored result in place, so that
            // result can still be polled later with its own id.
            mLogger.warn("LastResult not found. resultId={}, mLastResult={}", requestResultId, mLastResult);
            return null;
        }
    }

    /**
     * Set last result for external app.
     *
     * @param result For source.
     */
    /* package */ synchronized void setLastResult(@NonNull SpeechRecognitionResultForExternal result) {
        mLogger.trace("setLastResult() : result={}", result);
        // Only the latest result is kept; setting a new one replaces any result that has not been
        // polled yet, and that result can no longer be polled.
        mLastResult = result;
    }

    /**
     * Static class for transporting {@link SpeechRecognitionResult} to external app.
     * It holds an SAgentErrorCode, opt. instance of SpeechRecognitionResult,
     * a result of RecipeResult.
     */
    /*package*/ static class SpeechRecognitionResultForExternal implements SpeechRecognitionResult {

        /**
         * Each instance gets its own random id, which external callers use to poll for this exact
         * result.
         */
        @NonNull
        private final UUID mResultId = UUID.randomUUID();

        @NonNull
        private final SAgentErrorCode mErrorCode;

        @Nullable
        private final SpeechRecognitionResult mSpeechRecognitionResult;

        @Nullable
        private final RecipeResult mPreviousRecipeResult;

        /**
         * Constructor.
         *
         * @param errorCode An error code.
         * @param previousRecipeResult RecipeResult for external app.
         * @param speechRecognitionResult SpeechRecognitionResult for external app.
         */
        SpeechRecognitionResultForExternal(@NonNull SAgentErrorCode errorCode,
                                           @Nullable RecipeResult previousRecipeResult,
                                           @Nullable SpeechRecognitionResult speechRecognitionResult) {
            // The error code is required, while both wrapped results may be null; the getters then
            // return null.
            mErrorCode = Preconditions.checkNotNull(errorCode);
            mPreviousRecipeResult = previousRecipeResult;
            mSpeechRecognitionResult = speechRecognitionResult;
        }

        @Nullable
        @Override
        public List<Integer> getConfidences() {
            return mSpeechRecognitionResult == null ? null : mSpeechRecognitionResult.getConfidences();
        }

        @NonNull
        public SAgentErrorCode getErrorCode() {
            return mErrorCode;
        }

        @Nullable
        public RecipeResult getPreviousRecipeResult() {
            return mPreviousRecipeResult;
        }

        @Nullable
        @Override
        public List<String> getSentences() {
            return mSpeechRecognitionResult == null ? null : mSpeechRecognitionResult.getSentences();
        }

        @Nullable
        @Override
        public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
            return mSpeechRecognitionResult == null ? null : mSpeechRecognitionResult.getSpeechRecognitionEngineType();
        }

        @Nullable
        public SpeechRecognitionResult getSpeechRecognitionResult() {
            return mSpeechRecognitionResult;
        }

        @NonNull
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(SpeechRecognitionResultForExternal.class)
                .add("mResultId", mResultId)
                .add("mErrorCode", mErrorCode)
                .add("mSpeechRecognitionResult", mSpeechRecognitionResult)
                .add("mPreviousRecipeResult", mPreviousRecipeResult)
                .toString();
        }
    }
}
