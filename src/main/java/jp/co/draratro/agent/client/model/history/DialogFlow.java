package jp.co.draratro.agent.client.model.history;

import java.util.List;

import jp.co.draratro.agent.client.model.history.item.DialogItem;

/**
 * Interface for DialogFlow. <br>
 * DialogFlow処理用インタフェースです。<br>
 */
public interface DialogFlow {
    /**
     * Get dialog items. <br>
     * ダイアログアイテムのリストを取得します。<br>
     *
     * @return dialog items. <br>
     *         ダイアログアイテムのリスト<br>
     */
    List<DialogItem> getDialogItemList();

    /**
     * Add dialog item. <br>
     * ダイアログアイテムを追加します。<br>
     *
     * @param item
     *            dialog item. <br>
     *            ダイアログアイテム<br>
     */
    void addDialogItem(DialogItem item);

    /**
     * Get copied dialog items. <br>
     * ダイアログアイテムのリストをコピーして取得します。<br>
     *
     * @return copied dialog items <br>
     *         ダイアログアイテムのリスト<br>
     */
    List<DialogItem> getCopiedDialogItemList();

    /**
     * Get last dialog item. <br>
     * 最後に記録されたダイアログアイテムを取得します。<br>
     *
     * @return dialog item. <br>
     *         ダイアログアイテム<br>
     */
    DialogItem peekLast();
}
