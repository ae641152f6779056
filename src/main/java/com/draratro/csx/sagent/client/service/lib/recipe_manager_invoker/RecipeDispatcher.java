/*
 * Drives one recipe-manager turn on the client. dispatch builds or resumes a
 * RecipeProcessorContext from the request, sends it to the RecipeService obtained from the factory
 * and checks the reply. It then reports presentations or errors through the ServiceCallback, and
 * handleDialogState decides what happens next. The InvokerContext settings hold state shared
 * across calls: a current stack of paused node contexts and a stack history of saved node stacks.
 * WAIT_CLIENT with a container, WAIT_TRAVERSE, WAIT_INTERRUPT and DONE with saved history all call
 * dispatch again with the same request, so one call can run several turns before it returns.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.presentation.DialogPresentationParcelable;
import com.draratro.csx.sagent.client.service.lib.presentation.ServiceCallback;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.HybridServiceFactory;
import com.draratro.csx.sagent.common.util.DebugTraces;
import com.draratro.csx.sagent.core.common.recipe_manager.ControlRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.EventRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.InteractionRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.SentenceRequest;
import com.draratro.csx.sagent.core.common.recipe_manager.UiDocRequest;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceRemoteException;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.container.ReverseInvokerContainer;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.NodeState;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogInputObject;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.core.reverse.ReverseInvoker;
import com.draratro.csx.sagent.recipe.processor.DialogContainer;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.timing.PerformanceLog;
import com.draratro.csx.sagent.util.timing.TimeStatsStore;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * RecipeManagerからの応答を解析して、呼び出し元へのコールバックを行うクラス.
 * 
 */
public class RecipeDispatcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeDispatcher.class.getSimpleName());

    /**
     * リクエストされたサービスを実行するインボーカー.
     */
    private final HybridServiceFactory hybridInvoker;
    /**
     * サービスのステータスを管理するチェッカー.
     */
    private final ServiceStatusChecker statusProvider;
    /**
     * 他サービスへの逆インボーク操作を行うクラス.
     */
    private final ReverseInvoker reverseInvoker;
    /**
     * Receives presentations, errors and service info; fetchServiceInfo returns early when it is
     * null.
     */
    private ServiceCallback responseCallback;
    /**
     * Shared by every dispatch; its settings hold the current node stack, whose top prepareContext
     * resumes, and the stack history, which handleDialogState grows on WAIT_TRAVERSE or
     * WAIT_INTERRUPT and pops on DONE.
     */
    private final InvokerContext mClientRecipeExecContext;
    /**
     * 遅延実行時間を設定するためのRandom.
     */
    private final Random mRandom = new Random();

    /**
     * コンストラクタ.
     * 
     * @param context
     *            実行コンテキスト
     * @param hybridServiceFactory
     *            サービスインボーカー
     * @param statusProvider
     *            サービスステータスチェッカー
     * @param callback
     *            レスポンスコールバック(サービス)
     * @param reverseInvoker
     *            逆インボーカー
     */
    public RecipeDispatcher(InvokerContext context, HybridServiceFactory hybridServiceFactory,
            ServiceStatusChecker statusProvider, ServiceCallback callback, ReverseInvoker reverseInvoker) {
        this.hybridInvoker = hybridServiceFactory;
        this.statusProvider = statusProvider;
        responseCallback = callback;
        this.reverseInvoker = reverseInvoker;
        // A null context fails here with NullPointerException; the other arguments are stored
        // without checks.
        mClientRecipeExecContext = Preconditions.checkNotNull(context);
    }

    /**
     * HTTPクライアントでのエラー時、サービスのステータスをチェック.
     * 
     * @param e
     *            　HTTPクライアント時のエラー
     * @param clientAppInfo
     *            アプリ情報
     * @return サービスのステータス
     */
    private ServiceStatus resolveServiceStatus(SAgentHttpClientException e, ClientAppInfo clientAppInfo) {
        // status check should not be executed when the network is disabled.
        return ((e.getExceptionType() == SAgentHttpClientException.ExceptionType.NETWORK_INACTIVE) ? (null)
                : statusProvider.checkServiceStatus(clientAppInfo));
    }

    /**
     * レシピの応答状態に応じて次の処理を行う.
     * 
     * @param recipeRequest
     * @param context
     */
    private void handleDialogState(RecipeRequest recipeRequest, RecipeProcessorContext context)
            throws InterruptedException {

        // Holds the output the service just produced; its state selects the branch below, and it
        // carries any reverse-invoke request.
        DialogOutputObject dialogOutputObject = context.getDialogContainer().getOutput();
        DialogInputObject dialogInputObject = context.getDialogContainer().getInput();
        DialogState dialogState = dialogOutputObject.getState();
        ComponentConfigItem componentConfigItem = context.getComponentConfigItem();
        // Reverse invocation uses the user-speech locale, not the service locale that
        // prepareContext uses for the datetime.
        Locale locale = recipeRequest.getClientAppInfo().getLocaleForUserSpeech();

        // DONE ends the current domain. Example: after WAIT_TRAVERSE saved stack [A] to history,
        // the inner domain reaching DONE clears its own node stack, restores [A] as the current
        // stack and dispatches again, so A resumes with the same request. With empty history the
        // method returns with an empty node stack, so the next request starts a fresh context.
        if (DialogState.DONE.equals(dialogState)) {
            // Clear stack which did not return.
            if (mClientRecipeExecContext.getSettings().getCurrentStack().size() > 0) {
                LOGGER.debug("clear node stack");
                mClientRecipeExecContext.getSettings().getCurrentStack().clear();
            }

            if (mClientRecipeExecContext.getSettings().getStackHistory().size() > 0) {
                LOGGER.debug("recover domain stack");
                mClientRecipeExecContext.getSettings().setCurrentStack(
                        mClientRecipeExecContext.getSettings().getStackHistory().pop());
                dispatch(recipeRequest);
            }
            return;
        }

        // Only non-DONE states reach this switch; ERROR and any other unlisted state fall to
        // default.
        switch (dialogState) {
            case WAIT_CLIENT: {
                /* Reverse Invokerがある場合 リクエストを送る */
                ReverseInvokerContainer container = dialogOutputObject.getReverseInvokerContainer();
                // A container means the recipe wants the client to run something locally and
                // return the result to the service before the user is asked anything.
                if (container != null) {
                    // reverse invokeの実行時間を計算しログに出力
                    PerformanceLog.recordTime(TracePoint.C_REVERSE_INVOKE_START);
                    DebugTraces.start("RECIPE_REVERSE_INVOKER", false);
                    // Runs on the dispatching thread and blocks until the reverse invoker returns;
                    // the returned value replaces the container's payload.
                    Object response = reverseInvoker.reverseInvoke(componentConfigItem, container.getObject(), locale);
                    PerformanceLog.recordTime(TracePoint.C_REVERSE_INVOKE_INVOKED);
                    container.setObject(response);
                    // The container is placed on the input, which prepareContext leaves as it is,
                    // so the resumed context carries the reverse-invoke result into the next
                    // execute.
                    dialogInputObject.setReverseInvokerContainer(container);
                    PerformanceLog.recordTime(TracePoint.C_REVERSE_INVOKE_SET_CONTAINER);
                    // 送った後DialogOutputObjectのReverseInvokerContainerをclearする。
                    dialogOutputObject.clearReverseInvoker();
                    // Pushing a clone and then dispatching makes prepareContext pop this same node
                    // back as the context for the next execute, when the request embeds no
                    // context.
                    mClientRecipeExecContext.getSettings().getCurrentStack().push(context.clone());
                    PerformanceLog.recordTime(TracePoint.C_REVERSE_INVOKE_END);
                    DebugTraces.stop(null);
                    // Replyせずにrecipe managerに戻る
                    dispatch(recipeRequest);
                    return;
                }
                /* Reverse Invokerがない場合はノード状態をNEWにしてWAIT_USERと同様に扱う */
                LOGGER.warn("ReverseInvoker is empty. Please use WAIT_USER instead of WAIT_CLIENT.");
                // The node is marked NEW and then falls through to the push at the end of the
                // method, like a WAIT_USER node.
                context.setNodeState(NodeState.NEW);
                break;
            }
            // Nothing happens here; the break leads to the push at the end, so the next request
            // resumes this node.
            case WAIT_USER: {
                break;
            }
            // Saves the paused node together with its whole node stack into history and starts an
            // empty node stack. The recursive dispatch therefore builds a new context for the
            // traversed domain, and DONE there restores the saved stack.
            case WAIT_TRAVERSE: {
                // ノードの基本情報とスタック情報を履歴管理に保存する。
                mClientRecipeExecContext.getSettings().getCurrentStack().push(context.clone());

                // grow domain stack
                mClientRecipeExecContext.getSettings().getStackHistory()
                        .push(mClientRecipeExecContext.getSettings().getCurrentStack());
                // clear node stack
                mClientRecipeExecContext.getSettings().setCurrentStack(new Stack<RecipeProcessorContext>());

                // ＜再度、Dispatchを呼び出す。＞
                dispatch(recipeRequest);
                return;
            }
            // Handled the same way as WAIT_TRAVERSE: the interrupted domain is saved, then
            // restored when the interrupting flow reaches DONE.
            case WAIT_INTERRUPT: {
                // ノードの基本情報とスタック情報を履歴管理に保存する。
                mClientRecipeExecContext.getSettings().getCurrentStack().push(context.clone());

                // grow domain stack
                mClientRecipeExecContext.getSettings().getStackHistory()
                        .push(mClientRecipeExecContext.getSettings().getCurrentStack());
                // clear node stack
                mClientRecipeExecContext.getSettings().setCurrentStack(new Stack<RecipeProcessorContext>());

                // ＜再度、Dispatchを呼び出す。＞
                dispatch(recipeRequest);
                return;

            }
            // Any other state, including ERROR, clears the shared settings, so the next request
            // starts from a new context.
            default:
                resetExecContext();
                return;
        }
        // ユーザー入力待ちの場合、ノードの情報をスタックに積む。
        mClientRecipeExecContext.getSettings().getCurrentStack().push(context.clone());
    }

    /**
     * ランダムにスリープする.
     * 
     * @param event
     * @param sentenceUid
     */
    private void sleepForShortDelay(Event event, String sentenceUid) {
        // Only events that carry a random delay wait here.
        if (!event.hasRandomShortDelay()) {
            return;
        }

        final int delaySetting = event.getRandomShortDelay();

        // 1回クライアント側でスリープさせたら、RandomShortDelayはクリアする
        mRandom.setSeed(System.currentTimeMillis() + sentenceUid.hashCode());
        // Reseeding with the current time plus the sentence uid hash varies the draw between
        // calls. The delay falls in [0, delaySetting) milliseconds; for example, a setting of 500
        // yields 0 to 499. Random.nextInt requires the setting to be positive.
        final int delayMillis = mRandom.nextInt(delaySetting);
        // The delay is cleared before sleeping, so it is dropped even if the sleep is interrupted.
        event.clearRandomShortDelay();

        LOGGER.debug("sleepForShortDelayAtRandom() : delaySetting = {}, delayMillis = {}", delaySetting, delayMillis);

        try {
            // Blocks the dispatching thread. An interrupt ends the wait early, and the flag
            // restored below is later tested by dispatch's Thread.interrupted check.
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            LOGGER.debug("sleepForShortDelayAtRandom() : InterruptedException");
            // 割り込みフラグを再設定する
            Thread.currentThread().interrupt();
        }

        return;
    }

    /**
     * エラー発生時コールバック呼び出しを発行する.
     * 
     * @param sentenceId
     * @param e
     * @param clientAppInfo
     */
    private void notifyError(String sentenceId, SAgentException e, ClientAppInfo clientAppInfo) {
        // Wraps the original in a new exception with the same error code so the sentence id can be
        // attached. sentenceId is null when the failure happened before prepareContext produced a
        // context.
        final SAgentException ex = new SAgentException(e.getErrorCode(), e);
        ex.setSentenceId(sentenceId);
        final Throwable cause = e.getCause();
        // A service status is looked up only for HTTP client causes on a network that is not
        // inactive; every other cause reports a null status.
        final ServiceStatus status = ((cause instanceof SAgentHttpClientException) ? resolveServiceStatus(
                (SAgentHttpClientException) cause, clientAppInfo) : null);
        responseCallback.onError(ex, status);
    }

    /**
     * レスポンス結果コールバック呼び出しを発行する.
     * 
     * @param replyList
     * @param sentenceId
     * @param state
     * @param interrupted
     */
    private void notifyPresentation(List<PresentationContainer> replyList, String sentenceId, DialogState state,
            boolean interrupted, RecipeFunctionInfo recipeFunctionInfo, RecipeFunctionStateInfo recipeFunctionStateInfo,
            ResponseComplexity responseComplexity, ServiceCallback replyTo) {
        final DialogPresentationParcelable response = new DialogPresentationParcelable(replyList, recipeFunctionInfo,
                recipeFunctionStateInfo, responseComplexity, sentenceId, state, interrupted);
        replyTo.onPresentation(response);
    }

    /**
     * 処理中断を検出する.
     * 
     * @param e
     */
    private boolean isDispatchInterrupted(final SAgentServiceRemoteException e) {
        // Returns true only when the remote exception's direct cause is a DISPATCH_FAILED message
        // exception that in turn wraps an InterruptedException; any other shape counts as a
        // communication failure.
        final Throwable cause = e.getCause();
        if (cause instanceof SAgentMessageException) {
            final SAgentMessageException mx = (SAgentMessageException) cause;
            if (mx.getType() == SAgentMessageException.ErrorType.DISPATCH_FAILED) {
                return (mx.getCause() instanceof InterruptedException);
            }
        }
        return false;
    }

    /**
     * 認識結果の先頭文と、最初に見つかったひらがなのみの候補を配列にする.
     * 
     * @param sentenceRequest
     * @return
     */
    private String[] buildSentences(SentenceRequest sentenceRequest) {
        // The list must not be empty, because element 0 is always taken.
        final List<String> sentences = sentenceRequest.getSentences();
        String kanaReading = null;
        int nSize = 1;
        // Starting at 1 skips the top result, which is kept anyway; only the first later candidate
        // made wholly of hiragana or the long-vowel mark is kept. Example: [東京, Tokyo, とうきょう,
        // とーきょー] gives [東京, とうきょう]; with no such candidate the result is [東京].
        for (int index = 1; index < sentences.size(); index++) {
            final String oneSentence = sentences.get(index);
            if (oneSentence.matches("^[\\u3040-\\u309F\\u30FC]+$")) {
                nSize = 2;
                kanaReading = oneSentence;
                break;
            }
        }
        final String[] stNarrowResults = new String[nSize];

        stNarrowResults[0] = sentences.get(0);
        if (nSize >= 2) {
            stNarrowResults[1] = kanaReading;
        }
        return stNarrowResults;
    }

    /**
     * interactionIdの解析取得.
     * 
     * @param recipeRequest
     * @return
     */
    private UUID resolveInteractionId(RecipeRequest recipeRequest) {
        // Looks for an interaction id on the sentence request first, then the event request, then
        // the UiDoc request.
        InteractionRequest interactionInfo = recipeRequest.getSentenceRequest();
        if (interactionInfo == null) {
            interactionInfo = recipeRequest.getEventRequest();
        }
        if (interactionInfo == null) {
            interactionInfo = recipeRequest.getUiDocRequest();
        }
        try {
            if (interactionInfo != null) {
                // A malformed id string is ignored and a random UUID is returned instead, as it is
                // when the request carries none of the three.
                return UUID.fromString(interactionInfo.getInteractionId());
            }
        } catch (IllegalArgumentException e) {
            // Ignore.
        }
        return UUID.randomUUID();
    }

    /**
     * 履歴を記録する.
     * 
     * @param context
     */
    private void recordHistory(RecipeProcessorContext context) {
        // Nothing is saved when the returned container has no history.
        final HistoryObject historyObject = context.getDialogContainer().getHistory();
        if (historyObject == null) {
            return;
        }
        final ComponentConfigItem componentConfigItem = context.getComponentConfigItem();
        final Calendar currentDatetime = context.getDialogContainer().getCurrentDatetime();
        // prepareContext sets this datetime before execute. The check throws NullPointerException,
        // which is not an SAgentException, so dispatch does not turn it into onError.
        Preconditions.checkNotNull(currentDatetime, "currentDateTime must not null.");
        final Date currentDateTime = currentDatetime.getTime();
        // The history is stamped with the datetime set in prepareContext, not the time of saving.
        mClientRecipeExecContext.getHistoryManager().saveHistory(
                componentConfigItem, historyObject, currentDateTime);
        // 履歴の保存が終わったのでHistoryはクリア.
        context.getDialogContainer().getHistory().clearHistory();
    }

    /**
     * 発話処理のコンテキストの構築.
     * 
     * リクエストにコンテキストがあればそれを使い、なければスタックから取り出すか新規に作成して入力を設定する。
     * 
     * @param recipeRequest
     * @return
     */
    private RecipeProcessorContext prepareContext(RecipeRequest recipeRequest) {
        // A context embedded in the request is used as it is; steps (0) to (4) run only when the
        // request has none.
        RecipeProcessorContext context = recipeRequest.getRecipeProcessorContext();
        if (context == null) {
            final DialogInputObject dialogInputObject;
            // (0) 前回のContextを取得または新規作成
            if (mClientRecipeExecContext.getSettings().getCurrentStack().size() == 0) {
                dialogInputObject = new DialogInputObject();
                // The calendar passed here is replaced at step (5) by one in the service locale.
                context = new RecipeProcessorContext(
                        recipeRequest.getClientAppInfo(),
                        recipeRequest.getClientServiceInfo(),
                        null,
                        Calendar.getInstance(),
                        resolveInteractionId(recipeRequest));
            } else {
                context = mClientRecipeExecContext.getSettings().getCurrentStack().pop();
                context.getDialogContainer().setClientAppInfo(recipeRequest.getClientAppInfo());
                context.getDialogContainer().setClientServiceInfo(recipeRequest.getClientServiceInfo());
                dialogInputObject = context.getDialogContainer().getInput();
            }

            // (0.5) SentenceUidの生成と設定
            String uid = resolveSentenceUid(recipeRequest);
            // An empty string is stored when the request has no sentence, UiDoc or event.
            dialogInputObject.setSentenceUID(uid);

            // (1) ユーザー発話で、テキストがある場合
            // sentenceRequestをインプットする。

            final SentenceRequest sentenceRequest = recipeRequest.getSentenceRequest();
            // When there is no sentence, the sentence fields are set to null so a resumed context
            // does not keep the previous turn's text. The recognizer engine name is overwritten
            // only when a sentence is present.
            if (sentenceRequest != null) {
                dialogInputObject.setSentence(sentenceRequest.getSentence());
                dialogInputObject.setSentences(buildSentences(sentenceRequest));
                dialogInputObject.setRecognizerEngineName(sentenceRequest.getRecognizerEngineName());
            } else {
                dialogInputObject.setSentence(null);
                dialogInputObject.setSentences(null);
            }

            // (2) イベントがある場合、EventRequestのイベントを設定する
            EventRequest eventRequest = recipeRequest.getEventRequest();
            // The event and control command are likewise overwritten on every call, and set to
            // null when absent.
            dialogInputObject.setEvent(eventRequest == null ? null : eventRequest.getEvent());

            // (3) クライアント操作コマンドがある場合、controlRequestのコマンドを設定する
            ControlRequest controlRequest = recipeRequest.getControlRequest();
            dialogInputObject.setControlCommand(controlRequest != null ? controlRequest.getControlCommand()
                    : null);

            // (4) UiDocがある場合は入力に設定する
            UiDocRequest uiDocRequest = recipeRequest.getUiDocRequest();
            // Unlike the inputs above, the UiDoc is left unchanged when the request has none, so a
            // resumed context keeps its earlier UiDoc.
            if (uiDocRequest != null) {
                dialogInputObject.setUiDoc(uiDocRequest.getClassName(), uiDocRequest.getObject());
            }

            context.getDialogContainer().setInput(dialogInputObject);
        }

        // (5) 日付情報を作成し、更新しコンテキストに設定
        Locale locale = recipeRequest.getClientAppInfo().getLocaleForService();
        // This also runs for embedded contexts, so every execute sees the current time and a
        // cleared output.
        context.getDialogContainer().setCurrentDatetime(Calendar.getInstance(locale));
        // (6) 出力をクリアする
        context.getDialogContainer().clearOutput();
        return context;
    }

    /**
     * SentenceUidの解析生成.
     * 
     * @param recipeRequest
     * @return
     */
    private String resolveSentenceUid(RecipeRequest recipeRequest) {
        // Priority is sentence, then UiDoc, then event, which differs from resolveInteractionId,
        // where event comes before UiDoc; with none of them the uid stays empty.
        String uid = "";
        final SentenceRequest sentenceRequest = recipeRequest.getSentenceRequest();
        final UiDocRequest uiDocRequest = recipeRequest.getUiDocRequest();
        final EventRequest eventRequest = recipeRequest.getEventRequest();
        if (sentenceRequest != null) {
            uid = sentenceRequest.getSentenceUniqueId();
        } else if (uiDocRequest != null) {
            uid = uiDocRequest.getSentenceUniqueId();
        } else if (eventRequest != null) {
            uid = eventRequest.getSentenceUniqueId();
        }
        return uid;
    }

    /**
     * 実行コンテキストを取得.
     * 
     * @return
     */
    public InvokerContext getRecipeExecContext() {
        return mClientRecipeExecContext;
    }

    /**
     * 保持しているRecipeProcessorContextをクリア.
     */
    public void resetExecContext() {
        // Clears the shared settings that hold the node stack and the stack history.
        mClientRecipeExecContext.getSettings().clear();
    }

    /**
     * RecipeServiceのクライアントサービスファクトリをリセットする.
     */
    public void resetHybridInvoker() {
        hybridInvoker.abortAccess();
    }

    /**
     * レシピサービスへのディスパッチ.
     * InvokerContextを共有情報として、RecipeProcessorContextを１つずつ処理する。
     * 
     * @param recipeRequest
     */
    public void dispatch(RecipeRequest recipeRequest) throws InterruptedException {
        // Read before the try so errors can still be reported against this client's app info.
        final ClientAppInfo clientAppInfo = recipeRequest.getClientAppInfo();
        // Stays null if prepareContext fails, so such errors reach onError without a sentence id.
        String sentenceId = null;
        try {
            // (1)プロセスコンテキストの作成または取得
            RecipeProcessorContext context = prepareContext(recipeRequest);
            sentenceId = context.getDialogContainer().getInput().getSentenceUID();

            // (1.5)イベントにランダム遅延の指定があればスリープする
            if (context.getDialogContainer().getInput().hasEvent()) {
                // The sleep happens before the service call, so the delay postpones the whole
                // turn.
                sleepForShortDelay(context.getDialogContainer().getInput().getEvent(), sentenceId);
            }

            // (2)リモートオブジェクトの取得
            final RecipeService recipeService = hybridInvoker.getService(RecipeService.class);

            // (3)メイン処理
            PerformanceLog.recordTime(TracePoint.C_RECIPE_SEND_START);
            try {
                long duration = System.currentTimeMillis();
                // The service returns the updated context, which replaces the local one; the
                // duration is recorded only when execute returns normally.
                context = recipeService.execute(context);
                duration = System.currentTimeMillis() - duration;
                TimeStatsStore.recordDuration(duration);
            } catch (SAgentException ex) {
                // An SAgentException passes unchanged to the outer catch and keeps its own error
                // code.
                throw ex;
            } catch (SAgentServiceRemoteException e) {
                // An interrupted dispatch becomes an InterruptedException, which leaves dispatch
                // without any onError call. Other remote failures become a send-server error
                // tagged with the sentence id.
                if (!isDispatchInterrupted(e)) {
                    final SAgentException ex = new SAgentException(SAgentErrorCode.COMMUNICATION_SEND_SERVER_EXCEPTION, e);
                    ex.setSentenceId(sentenceId);
                    throw ex;
                }
                throw new InterruptedException();
            } finally {
                // Recorded whether execute succeeds or fails.
                PerformanceLog.recordTime(TracePoint.C_RECIPE_SEND_END);
            }

            // (3.5)割り込み処理.
            if (Thread.interrupted()) {
                // Thread.interrupted also clears the flag; an interrupt raised during the call
                // stops the turn here, before any history is saved or any callback fires.
                throw new InterruptedException();
            }

            // (4)エラーのないレスポンスかを確認
            if (((context == null) || (context.getErrorCode() != SAgentErrorCode.NO_ERROR))) {
                // A null reply, a code other than NO_ERROR, or a missing container, output or
                // state all report the same invalid-response error.
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
            }

            // (5) コンテキストの中にあるダイアログオブジェクトを解析
            final DialogContainer dialogContainer = context.getDialogContainer();
            if ((dialogContainer == null)) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
            }

            final RecipeFunctionInfo recipeFunctionInfo = dialogContainer.getRecipeFunctionInfo();
            final RecipeFunctionStateInfo recipeFunctionStateInfo = dialogContainer.getRecipeFunctionStateInfo();
            final ResponseComplexity responseComplexity = dialogContainer.getResponseComplexity();
            final DialogOutputObject dialogOutputObject = dialogContainer.getOutput();
            if ((dialogOutputObject == null)) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
            }

            // (6) on Presentation コールバック.
            final List<PresentationContainer> replyList = dialogOutputObject.getPresentationContainers();
            final DialogState dialogState = dialogOutputObject.getState();
            final boolean recognitionInhibited = dialogOutputObject.isRecognitionInhibited();
            if (dialogState == null) {
                throw new SAgentException(SAgentErrorCode.COMMUNICATION_SERVER_RESPONSE_INVALID_EXCEPTION);
            }
            // History is saved before the callback and for every state, including the states that
            // recurse without a presentation.
            recordHistory(context);
            // Only WAIT_USER, DONE and ERROR produce a presentation; WAIT_CLIENT, WAIT_TRAVERSE
            // and WAIT_INTERRUPT go on to handleDialogState without one.
            if (dialogState == DialogState.WAIT_USER || dialogState == DialogState.DONE || dialogState == DialogState.ERROR) {
                notifyPresentation(replyList, sentenceId, dialogState, recognitionInhibited, recipeFunctionInfo,
                        recipeFunctionStateInfo, responseComplexity, responseCallback);
            }

            // (7) 処理結果解析
            handleDialogState(recipeRequest, context);

        } catch (SAgentException e) {
            // Each nested dispatch catches and reports its own SAgentException, so each failure is
            // reported once, by the call in which it arose.
            notifyError(sentenceId, e, clientAppInfo);
        }
    }

    /**
     * サービスインフォメーションの取得.
     * 
     * @param recipeServiceInfoRequest
     */
    public void fetchServiceInfo(RecipeServiceInfoRequest recipeServiceInfoRequest) {
        // With no callback there is nowhere to report, so the service is never queried.
        if (responseCallback == null) {
            return;
        }
        RecipeServiceInfo result = null;
        SAgentException error = null;
        ServiceStatus status = null;
        try {
            // On success, error and status stay null.
            result = hybridInvoker.getService(RecipeService.class).getRecipeServiceInfo(recipeServiceInfoRequest);
        } catch (SAgentException e) {
            error = e;
            final Throwable cause = error.getCause();
            if (cause instanceof SAgentHttpClientException) {
                // A status is looked up only for HTTP client causes; a remote-service failure is
                // wrapped and reported with a null status.
                status = resolveServiceStatus((SAgentHttpClientException) cause,
                        recipeServiceInfoRequest.getClientAppInfo());
            }
        } catch (SAgentServiceRemoteException e) {
            error = new SAgentException(SAgentErrorCode.COMMUNICATION_SEND_SERVER_EXCEPTION, e);
        }
        // Called once for every request that passes the null check above.
        responseCallback.onServiceInfo(recipeServiceInfoRequest, result, error, status);
    }

    /**
     * ロギングのレベルの設定.
     * 
     * @param logLevel
     */
    public void setLogLevel(int logLevel) {
        // Applied to the service factory; startDispatching sets the level before every dispatch.
        hybridInvoker.setLogLevel(logLevel);
    }
}
