/*
 * Conducts a dialog by passing every foreground and background task start and end callback
 * straight to the base conductor, with enter and leave debug logs around each. The one added
 * behaviour is at the end of a foreground speech recognition task. After the base class has
 * handled the result, any error code other than NO_ERROR or SERVICE_INTERRUPTED_EXCEPTION starts
 * an error presentation task in the foreground. The failure is therefore presented instead of the
 * dialog ending without output.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.apps.MessageManagerHolder;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleDialogConductorImpl extends AsyncPassiveDialogConductorImpl {

    /**
     * The logger is named by the simple class name rather than the fully qualified one.
     */
    private final Logger mLogger = LoggerFactory.getLogger(SimpleDialogConductorImpl.class.getSimpleName());

    /**
     * All collaborators go unchanged to the base constructor; this class keeps no state of its
     * own, so the constructor only logs.
     */
    public SimpleDialogConductorImpl(final Context context, final MessageManagerHolder messageManagerHolder, final ModelProvider modelProvider, final HeadsetAudioController headsetAudioController, final DialogConductListener dialogConductListener) {
        super(context, messageManagerHolder, modelProvider, headsetAudioController, dialogConductListener);
        mLogger.debug("ctor() enter");
        mLogger.debug("ctor() leave");
    }

    @Override
    protected void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        mLogger.debug("onPresentationForegroundDialogTaskEnd({}) enter", errorCode);
        super.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);
        mLogger.debug("onPresentationForegroundDialogTaskEnd() leave");
    }

    @Override
    protected void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
        mLogger.debug("onPresentationForegroundDialogTaskStart({}) enter", errorCode);
        super.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
        mLogger.debug("onPresentationForegroundDialogTaskStart() leave");
    }

    @Override
    protected void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult, final DialogConductBgListener dialogConductBgListener) {
        mLogger.debug("onRecipeBackgroundDialogTaskEnd({}) enter", errorCode);
        super.onRecipeBackgroundDialogTaskEnd(errorCode, serviceStatus, recipeResult, dialogConductBgListener);
        mLogger.debug("onRecipeBackgroundDialogTaskEnd() leave");
    }

    @Override
    protected void onRecipeBackgroundDialogTaskStart(final DialogConductBgListener dialogConductBgListener) {
        mLogger.debug("onRecipeBackgroundDialogTaskStart() enter");
        super.onRecipeBackgroundDialogTaskStart(dialogConductBgListener);
        mLogger.debug("onRecipeBackgroundDialogTaskStart() leave");
    }

    @Override
    protected void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
        mLogger.debug("onRecipeForegroundDialogTaskEnd({}) enter", errorCode);
        super.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
        mLogger.debug("onRecipeForegroundDialogTaskEnd() leave");
    }

    @Override
    protected void onRecipeForegroundDialogTaskStart() {
        mLogger.debug("onRecipeForegroundDialogTaskStart() enter");
        super.onRecipeForegroundDialogTaskStart();
        mLogger.debug("onRecipeForegroundDialogTaskStart() leave");
    }

    @Override
    protected void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult recipeResult, final SpeechRecognitionResult speechRecognitionResult) {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd({}) enter", errorCode);
        // The base handling runs first, so whatever it does with the result is done before an
        // error presentation might be started below.
        super.onSpeechRecognitionForegroundDialogTaskEnd(errorCode, recipeResult, speechRecognitionResult);
        // Switching on an enum dereferences it, so a null errorCode throws NullPointerException
        // here after the base call has already run.
        switch (errorCode) {
            case NO_ERROR:
            case SERVICE_INTERRUPTED_EXCEPTION:
                // 正常系やserviceStatus管理系は何もしない
                break;
            // Every other code, for example RECOGNIZER_ERROR_SPEECH_TIMEOUT, lands here and starts
            // the error presentation task, which takes only the code and not the recognition
            // result.
            default:
                startErrorPresentationForegroundDialogTask(errorCode);
                break;
        }
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd() leave");
    }

    @Override
    protected void onSpeechRecognitionForegroundDialogTaskStart() {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskStart() enter");
        super.onSpeechRecognitionForegroundDialogTaskStart();
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskStart() leave");
    }
}
