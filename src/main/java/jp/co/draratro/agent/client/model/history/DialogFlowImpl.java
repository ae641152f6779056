package jp.co.draratro.agent.client.model.history;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.draratro.agent.client.model.history.item.DialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processing DialogFlow. <br>
 * DialogFlow処理クラスです。<br>
 */
public class DialogFlowImpl implements DialogFlow {
    private final Logger mLogger = LoggerFactory.getLogger(DialogFlowImpl.class);

    /**
     * All reads and writes except getDialogItemList lock on this list, so items appended from
     * several threads keep their order.
     */
    private final LinkedList<DialogItem> mDialogItemList = new LinkedList<DialogItem>();

    /**
     * Constructor. <br>
     * コンストラクタです。<br>
     */
    public DialogFlowImpl() {
        super();
    }

    /**
     * Get dialog items. <br>
     * ダイアログアイテムのリストを取得します。<br>
     *
     * @return dialog items. <br>
     *         ダイアログアイテムのリスト<br>
     */
    @Override
    public List<DialogItem> getDialogItemList() {
        // Returns the live list without locking; callers that iterate while others add should use
        // getCopiedDialogItemList instead.
        return mDialogItemList;
    }

    /**
     * Add dialog item. <br>
     * ダイアログアイテムを追加します。<br>
     *
     * @param item
     *            dialog item. <br>
     *            ダイアログアイテム<br>
     */
    @Override
    public void addDialogItem(final DialogItem item) {
        synchronized (mDialogItemList) {
            mDialogItemList.add(item);
        }
    }

    /**
     * Get copied dialog items. <br>
     * ダイアログアイテムのリストをコピーして取得します。<br>
     *
     * @return copied dialog items <br>
     *         ダイアログアイテムのリスト<br>
     */
    @Override
    public List<DialogItem> getCopiedDialogItemList() {
        synchronized (mDialogItemList) {
            // The copy is taken under the lock, so later additions do not show up in it.
            return new ArrayList<>(mDialogItemList);
        }
    }

    /**
     * Get last dialog item. <br>
     * 最後に記録されたダイアログアイテムを取得します。<br>
     *
     * @return dialog item. <br>
     *         ダイアログアイテム<br>
     */
    @Override
    public DialogItem peekLast() {
        synchronized (mDialogItemList) {
            // Returns null when no item has been added yet.
            return mDialogItemList.peekLast();
        }
    }
}
