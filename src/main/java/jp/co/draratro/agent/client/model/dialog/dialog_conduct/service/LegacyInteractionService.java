package jp.co.draratro.agent.client.model.dialog.dialog_conduct.service;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

/**
 * Recipeに対してイベントを送るサービスクラス.
 */
public interface LegacyInteractionService {

    /**
     * 任意タイミングでの結果受け取りリスナ.
     */
    interface ResultListener {
        /**
         * 応答結果通知.
         * @param result 応答結果
         */
        void onResult(InteractionResult result);
    }

    /**
     * SummaryInfo用のeventを生成する.
     * @param summaryInfoSettings SummaryInfo実行に必要な情報
     * @return eventオブジェクト
     */
    Event createSingleSummaryInfoEvent(SummaryInfoSettings summaryInfoSettings);

    /**
     * eventをバックグラウンドで実行する.
     * @param event 実行可能event
     * @param resultListener 応答結果受け取りリスナ
     */
    void startOnBackground(Event event, ResultListener resultListener);

    /**
     * 発話文をバックグラウンドで実行する.
     * @param sentence 発話文
     * @param resultListener 応答結果受け取りリスナ
     */
    void startOnBackground(String sentence, ResultListener resultListener);

    /**
     * {@link #startOnBackground(Event, ResultListener)}や{@link #startOnBackground(String, ResultListener)}で得た応答結果をフォアグラウンドで提示する.
     * @param interactionResult 応答結果
     */
    void startPresentationOnForeground(final InteractionResult interactionResult);
}
