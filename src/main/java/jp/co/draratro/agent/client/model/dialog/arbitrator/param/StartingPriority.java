package jp.co.draratro.agent.client.model.dialog.arbitrator.param;

/**
 * 開始優先度（途中でInteractionがリクエストされた場合の挙動）を示すEnum。
 * （InteractionRequestを行うパラメータの一部）
 *
 */
public enum StartingPriority {
    /**
     * 優先なし。すでに提示中のものがあればキューイングされる。
     */
    NORMAL,

    /**
     * 優先実行。すでに実行中でも即時開始される。
     */
    FORCE_START,
}
