/*
 * Holds the result of a contact lookup: a list of contact groups, missed-call details and two
 * flags. The single-list constructor wraps its argument as the only group, and getContactItems
 * hands back the first group or a new empty list. Missed-call fields and flags start as null, 0 or
 * false and are filled only through setters.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class MessageContactReverseInvokerOutput implements Transportable {

    private ContactItem mMissedCallContactItem;
    private int mMissedCallContactItemCount;
    private ContactItem mMissedCallHistoryContactItem;
    private List<List<ContactItem>> mContactItemsList;

    private boolean mIsOnlyOneCandidate;
    private boolean mIsSearchCacheOnly;

    /**
     * This public no-argument constructor leaves mContactItemsList null, so getContactItems throws
     * NullPointerException on an object built this way until setContactItemsList is called.
     */
    @SuppressWarnings("unused")
    public MessageContactReverseInvokerOutput() {
    }

    public MessageContactReverseInvokerOutput(List<ContactItem> contactItems) {
        mContactItemsList = new ArrayList<List<ContactItem>>();
        mContactItemsList.add(contactItems);
    }

    public List<ContactItem> getContactItems() {
        // Example: with groups [[a, b], [c]] this returns [a, b]; with no groups it returns a
        // fresh list that is not stored, so adding to it changes nothing here.
        if (mContactItemsList.size() > 0) {
            return mContactItemsList.get(0);
        }
        // empty list may be returned.
        return new ArrayList<ContactItem>();
    }

    public List<List<ContactItem>> getContactItemsList() {
        return mContactItemsList;
    }

    public ContactItem getMissedCallContactItem() {
        return mMissedCallContactItem;
    }

    public int getMissedCallContactItemCount() {
        return mMissedCallContactItemCount;
    }

    public ContactItem getMissedCallHistoryContactItem() {
        return mMissedCallHistoryContactItem;
    }

    public boolean isOnlyOneCandidate() {
        return mIsOnlyOneCandidate;
    }

    public boolean isSearchCacheOnly() {
        return mIsSearchCacheOnly;
    }

    public void setContactItemsList(List<List<ContactItem>> contactItemsList) {
        mContactItemsList = contactItemsList;
    }

    public void setMissedCallContactItem(ContactItem missedCallContactItem) {
        mMissedCallContactItem = missedCallContactItem;
    }

    public void setMissedCallContactItemCount(int missedCallContactItemCount) {
        mMissedCallContactItemCount = missedCallContactItemCount;
    }

    public void setMissedCallHistoryContactItem(ContactItem missedCallHistoryContactItem) {
        mMissedCallHistoryContactItem = missedCallHistoryContactItem;
    }

    public void setOnlyOneCandidate(boolean isOnlyOneCandidate) {
        mIsOnlyOneCandidate = isOnlyOneCandidate;
    }

    public void setSearchCacheOnly(boolean isSearchCacheOnly) {
        mIsSearchCacheOnly = isSearchCacheOnly;
    }
}
