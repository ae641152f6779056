/*
 * Abstract base for debug pages that read the stored communication history. A subclass calls
 * loadCommunicationHistoryItem, which builds a fresh HistoryManager on the application context. It
 * then looks up the COMMUNICATION config item, but only on the first call, and caches it per
 * fragment. It loads history starting one year before now and returns the first
 * CommunicationHistoryItem in the loaded list. The manager is discarded again before the method
 * returns, so no manager outlives a single load.
 */
package jp.co.draratro.agent.client.debug.ui;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.history.HistoryManager;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ComponentConfigHolder;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

import java.util.Calendar;
import java.util.Date;

import jp.co.draratro.agent.client.debug.LeakWatchedFragment;

/**
 * 通信履歴を表示するFragment
 */
public abstract class CommunicationHistoryFragment extends LeakWatchedFragment {
    /**
     * Scans every config item without breaking early, so when several items share the id the last
     * one wins. When none matches it returns null.
     */
    private ComponentConfigItem findConfigItem(final Context context, final ComponentConfigItemId componentConfigItemId) {
        final ComponentConfigItemList componentConfig = ComponentConfigHolder.getComponentConfig(context);
        ComponentConfigItem componentConfigItem = null;
        for (int i = 0; i < componentConfig.size(); i++) {
            ComponentConfigItem item = componentConfig.getItem(i);
            if (componentConfigItemId.equals(item.getId())) {
                componentConfigItem = item;
            }
        }
        return componentConfigItem;
    }

    protected CommunicationHistoryItem loadCommunicationHistoryItem() {

        // The application context is used both for the manager and for the config lookup, so
        // neither holds on to the activity.
        final Context applicationContext = getActivity().getApplicationContext();

        final HistoryManager historyClient = new HistoryManager();
        historyClient.initialize(applicationContext);

        // Only the first call on this fragment instance performs the lookup. Later calls reuse the
        // cached item, even if the lookup returned null.
        if (mComponentConfigItem == null) {
            mComponentConfigItem = findConfigItem(applicationContext, RecipeComponentConfigItemId.COMMUNICATION);
        }

        // Subtracting one year from the current time makes a call now request entries from the
        // same moment one year earlier.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);
        final Date fromTime = cal.getTime();

        final HistoryObject historyObject = historyClient.loadHistory(mComponentConfigItem, fromTime, null);

        // This empty item is returned when no entry is a CommunicationHistoryItem, so callers
        // never receive null from this method.
        CommunicationHistoryItem result = new CommunicationHistoryItem();

        for (HistoryItem item : historyObject.getHistoryItemList()) {
            if (item instanceof CommunicationHistoryItem) {
                result = (CommunicationHistoryItem)item;
                break;
            }
        }

        // The manager is released only after the result has been picked out of the loaded list.
        historyClient.discardAll();

        return result;
    }

    private ComponentConfigItem mComponentConfigItem;

}
