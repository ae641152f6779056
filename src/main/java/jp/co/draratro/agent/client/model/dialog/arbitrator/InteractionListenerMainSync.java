/*
 * Wraps another InteractionListener and forwards every callback to it. Instead of calling the
 * wrapped listener directly, each method packs the call into a Runnable and hands it to
 * DialogTaskExecutor.execute. When and on which thread the wrapped listener runs is therefore
 * decided by that executor. The arguments are captured as final parameters, so the wrapped
 * listener receives the same references the caller passed.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.model.dialog.user_act.UserAct;

public class InteractionListenerMainSync implements InteractionListener {

    private InteractionListener mInteractionListener;

    /**
     * A null listener is rejected here with NullPointerException, so none of the deferred
     * Runnables can fail on a missing delegate.
     */
    public InteractionListenerMainSync(InteractionListener interactionListener) {
        mInteractionListener = Preconditions.checkNotNull(interactionListener);
    }

    @Override
    public void onDialogConductorInitialized() {
        // This method only schedules the call. Whatever the wrapped listener does happens inside
        // the Runnable, when the executor runs it.
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onDialogConductorInitialized();
            }
        });
    }

    @Override
    public void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);
            }
        });
    }

    @Override
    public void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
            }
        });
    }

    @Override
    public void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus,
            final RecipeResult recipeResult) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
            }
        });
    }

    @Override
    public void onRecipeForegroundDialogTaskStart() {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onRecipeForegroundDialogTaskStart();
            }
        });
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode,
            final RecipeResult previousRecipeResult, final SpeechRecognitionResult speechRecognitionResult) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // All three arguments are forwarded in their original order.
                mInteractionListener.onSpeechRecognitionForegroundDialogTaskEnd(
                        errorCode, previousRecipeResult, speechRecognitionResult);
            }
        });
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskStart() {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onSpeechRecognitionForegroundDialogTaskStart();
            }
        });
    }

    @Override
    public void onUserAct(final UserAct userAct) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The same UserAct reference reaches the wrapped listener; it is not copied.
                mInteractionListener.onUserAct(userAct);
            }
        });
    }
}
