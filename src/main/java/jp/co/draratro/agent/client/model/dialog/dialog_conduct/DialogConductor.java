package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ExecutionState;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Closeable;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

/**
 * 対話実現処理群を示すインターフェース。
 * DialogTask実現クラスを使う側に公開するメソッドが規定されている。
 * 利用側のイメージは下記。
 *   ・利用側は、このインターフェースのインスタンスを保持/利用。
 *   ・利用状況・対話タイプによって、適切な種類のTaskをDialogConducterに実行要求。
 *   ・DialogConductor内部で、各Taskの実行。
 *   ・各Task実行完了時に、各タイプ別のリスナを経由して、利用側に結果を通知。
 *
 */
public interface DialogConductor extends Closeable {

    /**
     * サーバアクセス情報のセット。
     *
     * @param urlProvider サーバアクセス情報
     */
    void setServerAccessInfo(final ServerUrlProvider urlProvider);

    /**
     * SAgent-Clientのクライアントアプリ情報セット。
     *
     * @param clientAppInfo ClientAppInfo
     */
    void setClientAppInfo(final ClientAppInfo clientAppInfo);

    /**
     * SAgent-Clientのサービス情報セット。
     *
     * @param clientServiceInfo ClientServiceInfo
     */
    void setClientServiceInfo(final ClientServiceInfo clientServiceInfo);

    /**
     * SAgent-Client/ SAgentの開発者フラグセット。
     *
     * @param isDeveloper SAgent-Client/ SAgentの開発者フラグ
     */
    void setIsDeveloper(final boolean isDeveloper);

    /**
     * ログ種別の変更。
     *
     * @param level ログレベル
     */
    void setLogLevel(final int level);

    /**
     * ReverseInvoker用、CallbackReceiver情報。
     *
     * @param callbackReceiver CallbackReceiver
     */
    void setReverseInvokerHelper(final ReverseInvokerHelper callbackReceiver);

    /**
     * フォアグラウンドの提示UIのサマリ情報を所得するRecipeForegroundDialogTask実行要求。
     *
     * @param previousRecipeResult 対話開始時のオリジナルのRecipeResult。処理時に何かが起きた場合に戻す状態として利用
     */
    void startPresentationForegroundDialogTaskForSummaryInfo(RecipeResult previousRecipeResult);

    /**
     * フォアグラウンドで発話・提示実行用のRecipeForegroundDialogTask実行要求。
     *
     * @param previousRecipeResult 対話開始時のオリジナルのRecipeResult。処理時に何かが起きた場合に戻す状態として利用
     */
    void startPresentationForegroundDialogTask(RecipeResult previousRecipeResult);

    /**
     * フォアグラウンドで発話・提示実行用のRecipeForegroundDialogTask実行要求。
     * エラー発生時に利用される。
     *
     * @param errorCode エラーコード
     */
    void startErrorPresentationForegroundDialogTask(SAgentErrorCode errorCode);

    /**
     * フォアグラウンドで音声認識用のRecipeForegroundDialogTask実行要求。
     * @param previousRecipeResult 対話開始時のオリジナルのRecipeResult。処理時に何かが起きた場合に戻す状態として利用
     * @param responseComplexity クライアントで解決した場合用のサーバを含むレスポンスの複雑さ情報
     * @param speechRecognitionStartingVoiceEnabled 音声認識開始の合図としての音声再生有効性
     * @param speechRecognitionListener SpeechRecognitionListener
     */
    void startSpeechRecognitionForegroundDialogTask(RecipeResult previousRecipeResult, ResponseComplexity responseComplexity, boolean speechRecognitionStartingVoiceEnabled,
                                                    SpeechRecognitionListener speechRecognitionListener);

    /**
     * フォアグラウンドでテキストによる対話用RecipeForegroundDialogTask実行要求。
     *
     * @param interactionRecipeParams 対話用レシピパラメータ
     * @param previousRecipeResult 対話開始時のオリジナルのRecipeResult。処理時に何かが起きた場合に戻す状態として利用
     * @param speechRecognitionResult 音声認識結果
     */
    void startRecipeForegroundDialogTask(InteractionRecipeParams interactionRecipeParams,
                                         RecipeResult previousRecipeResult, SpeechRecognitionResult speechRecognitionResult);

    /**
     * フォアグラウンドでEvent(又はUiDoc)による対話用RecipeForegroundDialogTask実行要求。
     *
     * @param interactionRecipeParams 対話用レシピパラメータ
     * @param previousRecipeResult 対話開始時のオリジナルのRecipeResult。処理時に何かが起きた場合に戻す状態として利用
     * @param event Event
     */
    void startRecipeForegroundDialogTask(InteractionRecipeParams interactionRecipeParams,
                                         RecipeResult previousRecipeResult, Event event);
    /**
     * UiDoc variant of the foreground recipe request; same parameters as the Event version with a
     * UiDoc instead.
     */
    void startRecipeForegroundDialogTask(InteractionRecipeParams interactionRecipeParams,
                                         RecipeResult previousRecipeResult, UiDoc uiDoc);


    /**
     * バックグラウンドでの対話用RecipeBackgroundDialogTask実行要求。
     *
     * @param contextExecState 親のExecutionState
     * @param interactionRecipeParams 対話用レシピパラメータ
     * @param previousRecipeResult 対話開始時のオリジナルのRecipeResult。処理時に何かが起きた場合に戻す状態として利用
     * @param event Event
     * @param dialogConductBgListener DialogConductBgListener
     */
    void startRecipeBackgroundDialogTask(ExecutionState contextExecState, InteractionRecipeParams interactionRecipeParams,
                                         RecipeResult previousRecipeResult, Event event, DialogConductBgListener dialogConductBgListener);

    /**
     * UiDoc variant of the background recipe request; results go to dialogConductBgListener as
     * with the Event version.
     */
    void startRecipeBackgroundDialogTask(ExecutionState contextExecState, InteractionRecipeParams interactionRecipeParams,
                                         RecipeResult previousRecipeResult, UiDoc uiDoc, DialogConductBgListener dialogConductBgListener);

    /**
     * バックグラウンドでのテキストによる対話用RecipeBackgroundDialogTask実行要求。
     *
     * @param contextExecState 親のExecutionState
     * @param interactionRecipeParams 対話用レシピパラメータ
     * @param previousRecipeResult 対話開始時のオリジナルのRecipeResult。処理時に何かが起きた場合に戻す状態として利用
     * @param speechRecognitionResult 音声認識結果
     * @param dialogConductBgListener DialogConductBgListener
     */
    void startRecipeBackgroundDialogTask(ExecutionState contextExecState, InteractionRecipeParams interactionRecipeParams,
                                         RecipeResult previousRecipeResult, SpeechRecognitionResult speechRecognitionResult, DialogConductBgListener dialogConductBgListener);

    /**
     * 指定されたcontextExecStateのRecipeBackgroundDialogTaskのキャンセル要求。
     *
     * @param contextExecState 親のExecutionState
     */
    void cancelRecipeBackgroundDialogTask(ExecutionState contextExecState);

    /**
     * キャンセル要求。
     *
     * @param cancelAll true: すべてのDialog, false: フォアグランドのDialog
     * @param playSoundEffects キャンセルの効果音を鳴らすか
     * @param releaseAudioMayDelay 最後のオーディオ解放を遅延してよいか
     * @param keepHeadsetAudioConnection ヘッドセットのオーディオ接続を保つか
     */
    void cancelDialogTasks(boolean cancelAll, boolean playSoundEffects, boolean releaseAudioMayDelay, boolean keepHeadsetAudioConnection);

}
