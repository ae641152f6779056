/*
 * Receives dialog events: the dialog conductor's initialization, the start and end of
 * presentation, recipe and speech-recognition foreground dialog tasks, and user acts.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.dialog.user_act.UserAct;

public interface InteractionListener {

    void onDialogConductorInitialized();

    void onPresentationForegroundDialogTaskEnd(SAgentErrorCode errorCode, RecipeResult recipeResult);

    void onPresentationForegroundDialogTaskStart(SAgentErrorCode errorCode, RecipeResult recipeResult);

    /**
     * Recipe task end reports the error code, the service status and the recipe result.
     */
    void onRecipeForegroundDialogTaskEnd(SAgentErrorCode errorCode, ServiceStatus serviceStatus,
            RecipeResult recipeResult);

    void onRecipeForegroundDialogTaskStart();

    /**
     * Speech-recognition end carries the recipe result from before recognition along with the
     * recognition result.
     */
    void onSpeechRecognitionForegroundDialogTaskEnd(SAgentErrorCode errorCode,
            RecipeResult previousRecipeResult, SpeechRecognitionResult speechRecognitionResult);

    void onSpeechRecognitionForegroundDialogTaskStart();

    void onUserAct(UserAct userAct);
}
