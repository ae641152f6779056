/*
 * Bundles what a scenario run shares: its own settings holder, a HistoryManager initialized with
 * the Android context, and the ExecutionState that waitForDecided waits on.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.history.HistoryManager;

/**
 * 処理シナリオ実行時のインスタンスなどのコンテキスト。
 * 
 */
public class InvokerContext {

    public InvokerContext(Context androidContext, ContextStackHolder settings,
            ExecutionState contextExecState) {
        // Both the Android context and the execution state must be non-null, or
        // NullPointerException is thrown.
        Preconditions.checkNotNull(androidContext);
        mContextExecState = Preconditions.checkNotNull(contextExecState);

        // A null settings argument gives an empty holder; in both cases a new holder is built from
        // it, so the caller's instance is not the one stored.
        ContextStackHolder temp = (settings == null) ? new ContextStackHolder()
                : settings;
        // settingsがnullの場合は新しいインスタンスを使い、コピーを保持する
        this.settings = new ContextStackHolder(temp);

        mHistoryManager.initialize(androidContext);
    }

    private final ContextStackHolder settings;

    private final HistoryManager mHistoryManager = new HistoryManager();

    private final ExecutionState mContextExecState;

    public ContextStackHolder getSettings() {
        return settings;
    }

    public HistoryManager getHistoryManager() {
        return mHistoryManager;
    }

    /**
     * Recipe 実行可能が決定されるまで待つ。
     * 
     * @return 実行が決定した場合はtrue、キャンセルまたはタイムアウトした場合はfalseを返却
     * @throws InterruptedException
     *             待機中に割り込まれた場合
     */
    public boolean waitForDecided() throws InterruptedException {
        return mContextExecState.waitForDecided();
    }
}
