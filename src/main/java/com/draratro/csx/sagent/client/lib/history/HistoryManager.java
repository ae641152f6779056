package com.draratro.csx.sagent.client.lib.history;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.history.RecipeHistoryStore.HistoryRecord;
import com.draratro.csx.sagent.recipe.container.HistoryItemContainer;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HistoryManager provides methods to load/save histories of recipes.
 */
public class HistoryManager {

    /**
     * Set by initialize, which must run before any load or save opens a store.
     */
    private Context mContext;

    // key: recipe code, value: RecipeHistoryStore
    private Map<String, RecipeHistoryStore> stores = new HashMap<String, RecipeHistoryStore>();

    /**
     * Opens a store lazily, once per recipe code, and caches it. Its transaction stays open until
     * commitAll or discardAll.
     */
    private RecipeHistoryStore getStore(final ComponentConfigItem componentConfigItem) {
        RecipeHistoryStore store = null;
        String recipeId = componentConfigItem.getId().getCode();
        if (this.stores.containsKey(recipeId) == true) {
            store = this.stores.get(recipeId);
        } else {
            store = new RecipeHistoryStore();
            store.setRecipeId(mContext, recipeId);
            store.open();
            this.stores.put(recipeId, store);
        }

        return store;
    }

    private HistoryObject loadHistoryObject(
            final ComponentConfigItem componentConfigItem,
            final int itemTypeOrdinal,
            final Date date,
            final Integer limit) {

        RecipeHistoryStore store = getStore(componentConfigItem);

        HistoryObject historyObject = new HistoryObject();
        List<HistoryItemContainer> historyItemContainerList =
                historyObject.getHistoryItemContainerList();

        List<HistoryRecord> records = store.loadHistory(itemTypeOrdinal, date, limit);

        for (HistoryRecord record : records) {
            HistoryItemContainer container = record.getContainer();
            // Containers are added in store order, newest first. The container of a record that
            // failed to deserialize is null.
            historyObject.addHistoryItemContainer(container);
        }

        return historyObject;
    }

    private void saveHistoryObject(
            final ComponentConfigItem componentConfigItem,
            final HistoryObject historyObject,
            final Date date) {

        List<HistoryItemContainer> historyItemContainerList =
                historyObject.getHistoryItemContainerList();

        // An empty object returns before any store is opened.
        if (historyItemContainerList.size() == 0) {
            return;
        }

        RecipeHistoryStore store = getStore(componentConfigItem);
        List<Integer> itemTypeList = new ArrayList<Integer>();

        for (HistoryItemContainer container : historyItemContainerList) {

            // Every item in one save shares the same date.
            HistoryRecord record = new HistoryRecord(null, date,
                            container.getItemType(), container);

            store.saveRecord(record);
            itemTypeList.add(container.getItemType());
        }

        // Trimming runs after all inserts, so each type keeps only its newest 10 rows, counting
        // the ones just added. A type listed twice is trimmed twice; the second pass finds nothing
        // beyond the limit.
        for (Integer type : itemTypeList) {
            store.trimHistory(type, 10);
        }
    }

    private void closeAll(final boolean save) {
        // With save true each store's transaction is committed; with false it is rolled back.
        // Clearing the map makes the next access open a fresh store.
        for (RecipeHistoryStore s : this.stores.values()) {
            s.close(save);
        }
        this.stores.clear();
    }

    public void commitAll() {
        closeAll(true);
    }

    public void discardAll() {
        closeAll(false);
    }

    /**
     * Loads saved histories, and returns a HistoryObject composed of items whose itemTypes are {@code itemTypeOrdinal}.
     * (order by descending)<br/>
     * <br/>
     * 指定されたitemTypeの履歴を指定されたdateより未来 || numberLimitの範囲で読み込む<br/>
     * <br/>
     * Please note that this method does not assure the atomicity when both commit and loadHistory are called for a same
     * recipe ID.<br/>
     * <br/>
     *
     * @param itemTypeOrdinal     itemType of histories to load
     * @param date                Lower bound of date of histories to load. Pass null if no lower bound.
     * @param numberLimit         if applicable, the number of histories to load Pass null if no numberLimit is assumed.
     * @return HistoryObject on the specified conditions.
     */
    public HistoryObject loadHistory(
            final ComponentConfigItem componentConfigItem,
            final int itemTypeOrdinal,
            final Date date,
            final Integer numberLimit) {

        Preconditions.checkArgument(itemTypeOrdinal >= 0);

        return loadHistoryObject(componentConfigItem, itemTypeOrdinal, date,
                numberLimit);
    }

    /**
     * Loads saved histories, and returns a HistoryObject
     * (order by descending).<br/>
     * <br/>
     * 履歴を指定されたdateより未来 || numberLimitの範囲で読み込む<br/>
     * <br/>
     * Please note that this method does not assure the atomicity when both commit and loadHistory are called for a same
     * recipe ID.<br/>
     * <br/>
     *
     * @param date        Lower bound of date of histories to load. Pass null if no lower bound.
     * @param numberLimit if applicable, the number of histories to load Pass null if no numberLimit is assumed.
     * @return HistoryObject on the specified conditions.
     */
    public HistoryObject loadHistory(
            final ComponentConfigItem componentConfigItem,
            final Date date,
            final Integer numberLimit) {

        // -1 is used as the item type, so the query matches only rows stored with item type -1.
        return loadHistoryObject(componentConfigItem, -1, date, numberLimit);
    }

    /**
     * Save a HistoryObject to a database.<br/>
     * <br/>
     * 履歴をデータベースに保存する<br/>
     *
     * @param historyObject A HistoryObject which is saved in a database.
     * @param date A date when the history result is committed.
     */
    public void saveHistory(
            final ComponentConfigItem componentConfigItem,
            final HistoryObject historyObject,
            final Date date) {

        saveHistoryObject(
                componentConfigItem,
                historyObject,
                date);
    }

    /**
     *
     * @return
     * true if any history has been saved or removed since the stores were opened.
     */
    public boolean hasChanged() {
        // Only stores opened since the last commitAll or discardAll count; right after either call
        // this returns false.
        for (RecipeHistoryStore s : this.stores.values()) {
            if (s.hasChanged()) {
                return true;
            }
        }

        return false;
    }

    public synchronized void initialize(Context context) {
        mContext = Preconditions.checkNotNull(context);
    }
}
