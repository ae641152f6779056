package com.draratro.csx.sagent.client.lib.reverse_invoker_target;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.history.HistoryManager;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Date;
import java.util.Locale;

/**
 * Parent class of reverse invoker targets which provides History related methods to subclasses. <br/>
 * <br/>
 * This class is an Abstract class. <br/>
 * It implements the {@code Transportable} interface.<br/>
 */
public abstract class ReverseInvokerTarget implements Transportable {

    /**
     * Set by init, which must run before any history method is called.
     */
    private HistoryManager mHistoryManager;
    private ComponentConfigItem mComponentConfigItem;
    private ReverseInvokerHelper mHelper;

    /**
     * Returns whether the reverse invoke has a side effect. Returns true by default.
     */
    public boolean hasSideEffect(final Context context, final Object input, final Locale locale) {
        return true;
    }

    /**
     * Executes the actual process of the reverse invoke.
     *
     * @throws InterruptedException
     */
    public abstract Object invoke(final Context context, final Object input, final Locale locale)
            throws InterruptedException;

    /**
     * Loads histories of the given itemType, newest first.
     */
    public HistoryObject loadHistoryOrderByDateDesc(final int itemTypeOrdinal,
                                                    final Date date,
                                                    final Integer numberLimit) {
        // Reads through the same open transaction that addHistoryItem writes to, so items added
        // before a commit are already visible here.
        return mHistoryManager.loadHistory(
                    mComponentConfigItem, itemTypeOrdinal, date, numberLimit);
    }

    /**
     * Loads histories, newest first.
     */
    public HistoryObject loadHistoryOrderByDateDesc(final Date date, final Integer numberLimit) {
        // No item type is given; the manager queries with item type -1.
        return mHistoryManager.loadHistory(
                    mComponentConfigItem, date, numberLimit);
    }

    /**
     * Saves a history item with the current date.
     */
    public void addHistoryItem(HistoryItem historyItem) {
        // The item is stamped with the current time. Like all history writes, it is kept only once
        // the manager commits, and its type is then trimmed to the newest 10 rows.
        HistoryObject ho = new HistoryObject();
        ho.addHistoryItem(historyItem);

        mHistoryManager.saveHistory(
                mComponentConfigItem, ho, new Date());
    }

    protected ReverseInvokerTarget() {
    }

    public void init(final ReverseInvokerHelper helper, final HistoryManager historyManager,
                     final ComponentConfigItem componentConfigItem) {
        mHelper = helper;
        mHistoryManager = historyManager;
        mComponentConfigItem = componentConfigItem;
    }

    /**
     * Return a ComponentConfigItem instance related with an usage of this module.
     */
    public ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }


    /**
     * Returns a ReverseInvokerHelper instance.
     */
    public ReverseInvokerHelper getHelper() {
        return mHelper;
    }
}
