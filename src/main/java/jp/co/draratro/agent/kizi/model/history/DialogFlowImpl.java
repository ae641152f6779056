/*
 * Keeps an ordered, append-only history of dialog items for one conversation. Every access to the
 * list, except the raw getter, is guarded by a lock on the list itself. Writers append at the
 * tail. Readers either take a snapshot copy or look at the newest item.
 */
package jp.co.draratro.agent.kizi.model.history;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog flow that is configured by DialogItems
 * It's implemented as thread safe dialog flow
 *
 */
public class DialogFlowImpl implements Serializable, DialogFlow {
    private final transient Logger mLogger = LoggerFactory.getLogger(DialogFlowImpl.class);

    private final LinkedList<DialogItem> mDialogItemList = new LinkedList<>();

    private static final long serialVersionUID = -3l;

    @Override
    public void addDialogItem(final DialogItem iDialogItem) {
        synchronized (mDialogItemList) {
            mDialogItemList.add(iDialogItem);
        }
    }

    @Override
    public List<DialogItem> getCopiedDialogItemList() {
        synchronized (mDialogItemList) {
            // Copying inside the lock gives the caller a snapshot that later additions cannot
            // change.
            final List<DialogItem> returnList = new ArrayList<>(mDialogItemList);
            return returnList;
        }
    }

    @Override
    public List<DialogItem> getDialogItemList() {
            // Hands back the backing list itself rather than a copy, so items added later show up
            // in it.
            return mDialogItemList;
    }

    @Override
    public DialogItem peekLast() {
        synchronized (mDialogItemList) {
            // Returns null when no item has been added yet.
            return mDialogItemList.peekLast();
        }
    }

}
