/*
 * Extends Interaction to reconcile a recipe result computed in the background from a recognition
 * result with the final recognition result delivered later. createPartialBgListener records which
 * recognition result a background task was started for and returns a listener. When that task
 * ends, its outcome is kept only if that recognition result is still the running one. When the
 * final recognition arrives through updateSpeechRecognitionResult, it is compared by first
 * sentence with the stored outcome and with the running one. A match with the stored outcome
 * publishes it at once. A match with the running one waits for that task to end. No match tells
 * the listener the partial result failed. An ExecutionState is cancelled or marked decided along
 * the way; clearSpeechRecognitionResult creates a new one for each recognition cycle and must be
 * called before it is read.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ExecutionState;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductBgListener;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractionWithPartial extends Interaction {

    public interface InteractionWithPartialListener {

        /**
         * 認識結果と一致するpartialResultを受け取った場合のコールバック<br>
         * {@link InteractionWithPartial#createPartialBgListener(SpeechRecognitionResult)}における引数と一致する認識結果を{@link Interaction#updateSpeechRecognitionResult(SpeechRecognitionResult, SAgentErrorCode)}に渡しイベントを発行する
         *
         * @param errorCode
         *            認識結果 (正常な結果が返っているならNO_ERROR)
         * @param serviceStatus
         *            サービスの正常/異常を示すステータス
         * @param recipeResult
         *            レシピの実行結果
         */
        void onPartialRecipeResultDecided(SAgentErrorCode errorCode,
                                          ServiceStatus serviceStatus, RecipeResult recipeResult);

        /**
         * 認識結果と一致するpartialResultが受け取れなかった場合、もしくはその結果が失敗していた場合のコールバック<br>
         * 認識結果を{@link Interaction#updateSpeechRecognitionResult(SpeechRecognitionResult, SAgentErrorCode)}に渡し、partialResultの破棄を行う<br>
         * 重複して破棄する場合は何もしない
         */
        void onPartialRecipeResultFailed(SpeechRecognitionResult speechRecognitionResult);
    }

    /**
     * Snapshot of one finished background task, kept with the recognition result that triggered it
     * so it can be matched against a later final result.
     */
    private final class PartialRecipeResult {
        private final RecipeResult mRecipeResult;
        private final SAgentErrorCode mErrorCode;
        private final ServiceStatus mServiceStatus;
        private final SpeechRecognitionResult mSpeechRecognitionResult;

        private PartialRecipeResult(final RecipeResult recipeResult,
                final SpeechRecognitionResult speechRecognitionResult,
                final SAgentErrorCode errorCode, final ServiceStatus serviceStatus) {
            mRecipeResult = recipeResult;
            mSpeechRecognitionResult = speechRecognitionResult;
            mErrorCode = errorCode;
            mServiceStatus = serviceStatus;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(PartialRecipeResult.class)
                    .add("mSpeechRecognitionResult", mSpeechRecognitionResult)
                    .add("mRecipeResult", mRecipeResult).add("mErrorCode", mErrorCode)
                    .add("mServiceStatus", mServiceStatus).toString();
        }
    }

    /**
     * Bound to one triggering recognition result. Calling createPartialBgListener again makes
     * earlier listeners stale: their task results are only logged.
     */
    private final class MyDialogConductBgListener implements DialogConductBgListener {

        private final SpeechRecognitionResult mTriggeredSpeechRecognitionResult;

        private MyDialogConductBgListener(final SpeechRecognitionResult triggeredSpeechRecognitionResult) {
            mTriggeredSpeechRecognitionResult = triggeredSpeechRecognitionResult;
        }

        @Override
        public void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode errorCode,
                final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
            // This compares references, not text. If r1 and then r2 were triggered, r1's task
            // ending is ignored even when both have the same sentence, because the running result
            // is now r2.
            if (mRunningRecognitionResult == mTriggeredSpeechRecognitionResult) {
                onPartialResult(new PartialRecipeResult(recipeResult,
                        mTriggeredSpeechRecognitionResult, errorCode, serviceStatus));
            } else {
                sLogger.trace(
                        "onRecipeBackgroundDialogTaskEnd() : old recipe result. trigger={}",
                        mTriggeredSpeechRecognitionResult);
            }
        }

        @Override
        public void onRecipeBackgroundDialogTaskStart() {
            // do nothing.
        }
    }

    /**
     * Static, unlike the per-instance logger in Interaction, and shared by the inner classes.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(InteractionWithPartial.class);

    private final InteractionWithPartialListener mInteractionWithPartialListener;

    /**
     * Null until the first clearSpeechRecognitionResult. getContextExecState and the NO_ERROR path
     * of updateSpeechRecognitionResult fail with NullPointerException before then.
     */
    private ExecutionState mContextExecState;

    /**
     * Set when a background task ends. Reset by createPartialBgListener and by notifyLastResult so
     * one outcome is published at most once.
     */
    private PartialRecipeResult mLastPartialRecipeResult;

    /**
     * Set by createPartialBgListener and cleared when that task's outcome arrives. Non-null means
     * a background task is still expected to report.
     */
    private SpeechRecognitionResult mRunningRecognitionResult;

    InteractionWithPartial(final InteractionParams params, final InteractionRequest request,
            final InteractionWithPartialListener listener) {
        super(params, request);
        mInteractionWithPartialListener = Preconditions.checkNotNull(listener);
    }

    /**
     * Either side null gives false. Each side must have at least one sentence, otherwise
     * IllegalArgumentException. Only the first sentence is compared, so ["play music", "pray
     * music"] and ["play music"] match.
     */
    private static boolean isSameRecognitionResult(final SpeechRecognitionResult speechRecognitionResultA,
                                                   final SpeechRecognitionResult speechRecognitionResultB) {
        if (speechRecognitionResultA == null) {
            return false;
        }
        if (speechRecognitionResultB == null) {
            return false;
        }
        Preconditions.checkArgument(speechRecognitionResultA.getSentences().size() > 0);
        Preconditions.checkArgument(speechRecognitionResultB.getSentences().size() > 0);
        return speechRecognitionResultA.getSentences().get(0)
                .equals(speechRecognitionResultB.getSentences().get(0));
        // TODO n-best対応時は、先頭の文字列以外の相違があった場合も考慮
    }

    /**
     * The recognition result must be non-null. A missing stored outcome, or one without a
     * recognition result, counts as no match.
     */
    private static boolean isSameRecognitionResult(final PartialRecipeResult lastPartialRecipeResult,
                                                   final SpeechRecognitionResult speechRecognitionResult) {
        Preconditions.checkNotNull(speechRecognitionResult);
        if (lastPartialRecipeResult == null || lastPartialRecipeResult.mSpeechRecognitionResult == null) {
            return false;
        }
        return isSameRecognitionResult(
                lastPartialRecipeResult.mSpeechRecognitionResult, speechRecognitionResult);
    }

    /**
     * Records the outcome's recipe result and error on this interaction. updateRecipeResult throws
     * if either is null.
     */
    private void notifyLastResult(final PartialRecipeResult partialRecipeResult) {
        sLogger.trace("notifyLastResult() : lastResult={}", partialRecipeResult);
        updateRecipeResult(partialRecipeResult.mRecipeResult,
                partialRecipeResult.mErrorCode);
        // Once the interaction is DONE, the outcome is still recorded but the listener is not
        // told.
        if (!Interaction.ContextState.DONE.equals(getContextState())) {
            mInteractionWithPartialListener.onPartialRecipeResultDecided(
                    partialRecipeResult.mErrorCode,
                    partialRecipeResult.mServiceStatus,
                    partialRecipeResult.mRecipeResult);
        }
        // Cleared so a later final result cannot publish the same outcome again.
        mLastPartialRecipeResult = null;
    }

    private void onPartialResult(final PartialRecipeResult partialRecipeResult) {
        sLogger.trace("onPartialResult() : partialRecipeResult={}", partialRecipeResult);
        Preconditions.checkNotNull(partialRecipeResult);
        // Stored even when no final result has arrived yet, so a later
        // updateSpeechRecognitionResult can match it.
        mLastPartialRecipeResult = partialRecipeResult;
        if (partialRecipeResult.mSpeechRecognitionResult == mRunningRecognitionResult) {
            // これ以上の待ち合わせを行わないためnullセット
            mRunningRecognitionResult = null;
        } // なければ、すでに古いrunning結果として処理されているはずなので整合性チェックは省略
        // If no final result has been stored yet, the first argument is null and nothing is
        // published now. The outcome waits in mLastPartialRecipeResult instead.
        final boolean sameLastResult = isSameRecognitionResult(getSpeechRecognitionResult(),
                partialRecipeResult.mSpeechRecognitionResult);
        if (sameLastResult) {
            notifyLastResult(partialRecipeResult);
        }
    }

    /**
     * Starts a new recognition cycle.
     */
    @Override
    public void clearSpeechRecognitionResult() {
        super.clearSpeechRecognitionResult();
        if (mContextExecState != null) {
            // The previous cycle's execution state is cancelled before it is replaced, so anything
            // still tied to it sees the cancellation.
            mContextExecState.markCanceled();
        }
        mContextExecState = new ExecutionState(ExecutionState.State.PRECEDING);
    }

    /**
     * The caller hands the returned listener to the background task.
     */
    public DialogConductBgListener createPartialBgListener(
            final SpeechRecognitionResult triggeredSpeechRecognitionResult) {
        sLogger.trace("createPartialBgListener() : speechRecognitionResult={}",
                triggeredSpeechRecognitionResult);
        // Also drops any stored outcome, so a result from an earlier trigger cannot be matched
        // against the new cycle.
        mRunningRecognitionResult = Preconditions.checkNotNull(triggeredSpeechRecognitionResult);
        mLastPartialRecipeResult = null;
        return new MyDialogConductBgListener(triggeredSpeechRecognitionResult);
    }

    public ExecutionState getContextExecState() {
        // mContextExecStateのライフサイクルが、mSpeechRecognitionResultと同じかを確認
        Preconditions.checkNotNull(mContextExecState);
        return mContextExecState;
    }

    /**
     * Same matching as updateSpeechRecognitionResult, without side effects. It is true if the text
     * matches either the stored outcome or the one still running.
     */
    public boolean isSameLast(SpeechRecognitionResult speechRecognitionResult) {
        final PartialRecipeResult lastPartialResult = mLastPartialRecipeResult;
        final SpeechRecognitionResult running = mRunningRecognitionResult;
        final boolean sameLastResult = isSameRecognitionResult(lastPartialResult,
                speechRecognitionResult);
        final boolean sameRunning = isSameRecognitionResult(running, speechRecognitionResult);
        return sameLastResult || sameRunning;
    }

    @Override
    public void updateContextState(final ContextState newState) {
        // Finishing the interaction cancels its pending execution state before the state itself
        // changes.
        if (ContextState.DONE.equals(newState)) {
            if (mContextExecState != null) {
                mContextExecState.markCanceled();
            }
        }
        super.updateContextState(newState);
    }

    @Override
    public void updateSpeechRecognitionResult(final SpeechRecognitionResult speechRecognitionResult,
            final SAgentErrorCode errorCode) {
        sLogger.trace("updateSpeechRecognitionResult() : speechRecognitionResult={}, error={}",
                speechRecognitionResult, errorCode);
        // Error path: the result is stored, no matching is done, and the execution state is not
        // marked decided.
        if (!SAgentErrorCode.NO_ERROR.equals(errorCode)) {
            super.updateSpeechRecognitionResult(speechRecognitionResult, errorCode);
            return;
        }
        Preconditions.checkNotNull(speechRecognitionResult);
        final PartialRecipeResult lastPartialResult = mLastPartialRecipeResult;
        final SpeechRecognitionResult running = mRunningRecognitionResult;
        final boolean sameLastResult = isSameRecognitionResult(lastPartialResult,
                speechRecognitionResult);
        final boolean sameRunning = isSameRecognitionResult(running, speechRecognitionResult);
        sLogger.trace("updateSpeechRecognitionResult() : sameLastResult={}, sameRunning={}",
                sameLastResult, sameRunning);
        Preconditions.checkNotNull(mContextExecState);
        // A stored outcome wins even when the running result also matches. The stored outcome's
        // own recognition result and error code are recorded instead of the incoming ones, since
        // only first sentences were compared.
        if (sameLastResult) {
            // 過ぎ去った処理のキャンセル
            mContextExecState.markDecided();
            // 結果の通知
            super.updateSpeechRecognitionResult(lastPartialResult.mSpeechRecognitionResult,
                    lastPartialResult.mErrorCode);
            // Returns here so the markDecided at the end is not called a second time.
            notifyLastResult(lastPartialResult);
            return;
        } else if (sameRunning) {
            super.updateSpeechRecognitionResult(speechRecognitionResult, errorCode);
        } else {
            // 処理をキャンセルして結果を捨てる
            super.updateSpeechRecognitionResult(speechRecognitionResult, errorCode);
            // Neither matches, so the listener is told to discard the background work for this
            // text.
            mInteractionWithPartialListener.onPartialRecipeResultFailed(speechRecognitionResult);
        }
        // 処理の終了と両方の処理の終了判定
        mContextExecState.markDecided();
    }
}
