package com.draratro.csx.sagent.recipe.core.history;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.List;

/**
 * 履歴を保持するインターフェース
 */
public interface History extends SAgentSerializable, Cloneable {

    /**
     * 履歴を1件追加する
     *
     * @param history 履歴
     */
    void addHistoryItem(final HistoryItem history);

    /**
     * 履歴を削除する
     */
    void clearHistory();

    /**
     * Objectのcloneをオーバーライドする
     *
     * @return cloneした履歴を返す
     */
    History clone();

    /**
     * 履歴リストを取得する
     *
     * @return 履歴リスト
     */
    List<HistoryItem> getHistoryItemList();
}
