package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

/**
 * DialogConductorのメソッドのイベントを通知するリスナー。
 * 提示領域のないRecipeForegroundDialogTask, SpeechRecognitionForegroundDialogTask用。
 */
public interface DialogConductListener {

    /**
     * DialogConductorの初期化終了時に通知される。
     */
    void onDialogConductorInitialized();

    /**
     * onPresentationForegroundDialogTaskStart後に発生するはずのエラー通知用。
     * @param errorCode エラーコード
     * @param previousRecipeResult 対話開始時のオリジナルのPrecentationSet。処理時に何かが起きた場合に戻す状態として利用
     */
    void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult);

    /**
     * onPresentationForegroundDialogTaskStartForSummaryInfo後に発生するはずのエラー通知用。
     * @param errorCode エラーコード
     * @param previousRecipeResult 対話開始時のオリジナルのPrecentationSet。処理時に何かが起きた場合に戻す状態として利用
     */
    void onPresentationForegroundDialogTaskEndForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult);


    /**
     * PresentationForegroundDialogTask開始時に通知される。
     *
     * @param errorCode 開始時のPresentation解析で発生したエラー。予期しないエラーなので通常はnull
     * @param previousRecipeResult 対話開始時のオリジナルのPrecentationSet。処理時に何かが起きた場合に戻す状態として利用
     */
    void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult);


    /**
     * サマリ情報取得用のPresentationForegroundDialogTask開始時に通知される。
     *
     * @param errorCode 開始時のPresentation解析で発生したエラー。UI取得時のエラーか予期しないエラーなので通常はnull
     * @param previousRecipeResult 対話開始時のオリジナルのPrecentationSet。処理時に何かが起きた場合に戻す状態として利用
     */
    void onPresentationForegroundDialogTaskStartForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult);

    /**
     * RecipeForegroundDialogTask開始時に通知される。
     */
    void onRecipeForegroundDialogTaskStart();

    /**
     * RecipeForegroundDialogTask終了時に通知される。
     *
     * @param errorCode 対話終了時に発生しエラーコード。正常時はnull
     * @param webApiResponseServiceStatus 対話終了時のWebAPIレスポンスのサービスステータス。正常時はServiceStatus.NORMAL。
     * @param recipeResult 対話結果
     */
    void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus webApiResponseServiceStatus,
                                         final RecipeResult recipeResult);

    /**
     * SpeechRecognitionForegroundDialogTask開始時に通知される。
     */
    void onSpeechRecognitionForegroundDialogTaskStart();

    /**
     * SpeechRecognitionForegroundDialogTask終了時に通知される。
     *
     * @param errorCode 対話終了時に発生しエラーコード。正常時はnull
     * @param previousRecipeResult 音声認識要求地点のrecipeResult
     * @param speechRecognitionResult 音声認識結果
     */
    void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult,
                                                    final SpeechRecognitionResult speechRecognitionResult);

}
