/*
 * Wires the client side of recipe execution. The constructor builds a reverse invoker from the
 * listener, a service factory, and a RecipeDispatcher whose ServiceStatusChecker shares the
 * connectivity checker and server URL provider. startDispatching runs a dispatch on the calling
 * thread and, when it returns normally, posts the recorded timing list to the logging service.
 * getRecipeServiceInfo does the same for a service-info query, but on a new thread. Results reach
 * the caller only through the ServiceCallback given to the dispatcher.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.client.service.lib.presentation.ServiceCallback;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.HybridServiceFactory;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.HybridRecipeServiceFactory;
import com.draratro.csx.sagent.client.service.lib.exception.ExceptionHandlerSetup;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeRequest;
import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.recipe.core.reverse.ReverseInvoker;
import com.draratro.csx.sagent.recipe.core.reverse.ReverseInvokeListener;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.TracePoint;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.timing.PerformanceLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * リクエスト送信、サービス提供者からのコールバックをブリッジするクラス.
 */
public class RecipeManagerInvoker {

    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    /**
     * ロギングサービス.
     */
    private final LocalClientLoggingService loggingService;
    /**
     * 逆インボーカー.
     */
    private final ReverseInvoker reverseInvoker;
    /**
     * サービスインボーカー.
     */
    private final HybridServiceFactory hybridInvoker;
    /**
     * レスポンスディスパッチャ.
     */
    private final RecipeDispatcher dispatcher;
    /**
     * 例外util.
     */
    private final ExceptionHandlerSetup mExUtil;

    /**
     * コンストラクタ.
     * 
     * @param context
     *            実行コンテキスト
     * @param serviceCallback
     *            レスポンスコールバック
     * @param reverseInvokeListener
     *            逆インボークのリスナー
     * @param logLevel
     *            ログレベル
     * @param loggingService
     *            ロギングサービス
     * @param exUtil
     *            例外ユーティリティ
     * @param conn
     *            ネットワーク監視サービス
     * @param serverUrlProvider
     *            サーバの接続先を管理するインターフェース
     */
    public RecipeManagerInvoker(InvokerContext context,
            ServiceCallback serviceCallback, ReverseInvokeListener reverseInvokeListener, int logLevel,
            LocalClientLoggingService loggingService, ExceptionHandlerSetup exUtil,
            ConnectivityChecker conn, ServerUrlProvider serverUrlProvider) {

        reverseInvoker = new ReverseInvoker(reverseInvokeListener);
        // Passing false makes the constructor build a ClientServiceFactory; it never takes the
        // HybridRecipeServiceFactory branch.
        hybridInvoker = createServiceInvoker(false, logLevel, exUtil, conn, serverUrlProvider);
        dispatcher = new RecipeDispatcher(context, hybridInvoker, new ServiceStatusChecker(conn,
                serverUrlProvider), serviceCallback, reverseInvoker);
        this.loggingService = loggingService;
        mExUtil = exUtil;
    }

    /**
     * サービスインボーカーの作成.
     * 
     * @param enableHybridRecipe
     *            ハイブリッドレシピ実行フラグ
     * @param logLevel
     *            ログレベル
     * @param exUtil
     *            例外ユーティリティ
     * @param conn
     *            ネットワーク監視サービス
     * @param serverUrlProvider
     *            サーバの接続先を管理するインターフェース
     * @return
     */
    private HybridServiceFactory createServiceInvoker(boolean enableHybridRecipe, int logLevel, ExceptionHandlerSetup exUtil,
            ConnectivityChecker conn, ServerUrlProvider serverUrlProvider) {

        // The flag picks the factory type; both types receive the same log level, connectivity
        // checker and server URL provider.
        HybridServiceFactory hybridRecipeServiceFactory = enableHybridRecipe ? new HybridRecipeServiceFactory(
                logLevel, conn, serverUrlProvider) : new ClientServiceFactory(logLevel, conn, serverUrlProvider);

        mLogger.debug("RecipeManagerInvoker.createServiceFactnory() : enableHybridRecipe = {}", enableHybridRecipe);

        return hybridRecipeServiceFactory;
    }

    /**
     * Post timeをロギング.
     * 
     * @param communicationEventType
     *            イベント種別
     */
    private void logPostTime(String communicationEventType) {
        // The timing list text becomes the entry sent to the logging service, and
        // outputTimeListLog then writes the list to the local log.
        final SAgentClientLoggingLog log = new SAgentClientLoggingLog(communicationEventType,
                PerformanceLog.getTimeListText(true));
        loggingService.logging(log);

        PerformanceLog.outputTimeListLog();
    }

    /**
     * 実行コンテキストを取得.
     * 
     * @return
     */
    public InvokerContext getRecipeExecContext() {
        return dispatcher.getRecipeExecContext();
    }

    /**
     * Hybrid Recipeの状態をリセットする.
     */
    public void resetDispatcher() {
        // Only aborts access in the service factory; the stacks held in the InvokerContext stay as
        // they are.
        dispatcher.resetHybridInvoker();
    }

    /**
     * 更新されたものが返ってきたらonPresentsationでコールバック. <br>
     * ・入力情報の整備/分配 <br>
     * ・入力毎のメイン処理 <br>
     * ・処理毎の下位処理 <br>
     * ・出力情報の整備/分配 <br>
     * 
     * <br>
     */
    public void startDispatching(RecipeRequest recipeRequest,
            int logLevel) throws InterruptedException {
        // The level is pushed to the service factory on every call, so it can change between
        // requests.
        dispatcher.setLogLevel(logLevel);
        PerformanceLog.recordTime(TracePoint.C_RecipeManagerInvoker_startDispatching_before_run);
        try {
            // Blocks until the whole turn finishes, including any recursive dispatches.
            // SAgentException failures have already gone to the callback and do not reach this
            // method.
            dispatcher.dispatch(recipeRequest);
        } catch (final InterruptedException e) {
            mLogger.debug("startDispatching() worker thread interrupted");
            PerformanceLog.recordTime(TracePoint.C_RecipeManagerInvoker_startDispatching_interrupted_run);
            // Rethrown so the caller sees the interruption; the timing list is not posted for an
            // interrupted run.
            throw e;
        }
        PerformanceLog.recordTime(TracePoint.C_RecipeManagerInvoker_startDispatching_after_run);
        // ティックログの投函
        logPostTime("CLIENT_POST_TIME");
    }

    /**
     * サービスインフォメーションを取得（非同期）.
     * 
     * <br>
     * 
     * <br>
     */
    public void getRecipeServiceInfo(final RecipeServiceInfoRequest request) {

        // サービスインフォメーションを取得
        mExUtil.createThread(new Runnable() {

            // Runs on the new thread, so getRecipeServiceInfo returns before the result exists,
            // and the service-info callback fires off the caller's thread.
            @Override
            public void run() {
                PerformanceLog.recordTime(TracePoint.C_RecipeManagerInvoker_getRecipeServiceInfo_before_get);
                dispatcher.fetchServiceInfo(request);
                PerformanceLog.recordTime(TracePoint.C_RecipeManagerInvoker_getRecipeServiceInfo_after_get);
                // ティックログの投函
                logPostTime("CLIENT_POST_TIME");

            }
        }).start();
    }
}
