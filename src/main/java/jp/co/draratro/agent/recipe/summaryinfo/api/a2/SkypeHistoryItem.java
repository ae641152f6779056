package jp.co.draratro.agent.recipe.summaryinfo.api.a2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SkypeHistoryItem.
 */
public class SkypeHistoryItem extends HistoryItem {

    /**
     * Items are kept in insertion order; duplicates are allowed and stored again.
     */
    private List<PhoneCallHistoryItem> mPhoneCallHistoryItems = new ArrayList<>();

    /**
     * Add PhoneCall history item.
     *
     * @param phoneCallHistoryItem PhoneCall history item
     */
    public void addPhoneCallHistoryItem(final PhoneCallHistoryItem phoneCallHistoryItem) {
        // A null item is rejected so the type filter below never meets null.
        Preconditions.checkNotNull(phoneCallHistoryItem);
        mPhoneCallHistoryItems.add(phoneCallHistoryItem);
    }

    /**
     * Get PhoneCall history list of the given type.
     *
     * @param phoneCallHistoryType PhoneCall history type
     * @return PhoneCall history list
     */
    public List<PhoneCallHistoryItem> getPhoneCallHistoryItems(final PhoneCallHistoryItem.PhoneCallHistoryType phoneCallHistoryType) {
        Preconditions.checkNotNull(phoneCallHistoryType);
        // Returns a new list on every call; changing it does not touch the stored items, and a
        // type with no matches yields an empty list.
        List<PhoneCallHistoryItem> items = new ArrayList<>();
        for (PhoneCallHistoryItem item : mPhoneCallHistoryItems) {
            if (phoneCallHistoryType.equals(item.getPhoneCallHistoryType())) {
                items.add(item);
            }
        }
        return items;
    }
}
