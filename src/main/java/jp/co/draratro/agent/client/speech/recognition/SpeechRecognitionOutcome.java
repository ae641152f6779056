/*
 * Result delivered to the outcome callback's onEnd. Besides the inherited error code, it carries
 * the recipe result the session was configured with and the recognition result.
 */
package jp.co.draratro.agent.client.speech.recognition;

import jp.co.draratro.agent.client.dialog.api.listener.task.BackgroundDialogTaskResult;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * The outcome of SpeechRecognitionSession
 */
public interface SpeechRecognitionOutcome extends BackgroundDialogTaskResult {
    RecipeResult getPreviousRecipeResult();

    SpeechRecognitionResult getSpeechRecognitionResult();
}
