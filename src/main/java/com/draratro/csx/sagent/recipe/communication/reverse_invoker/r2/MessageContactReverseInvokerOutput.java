/*
 * Returns contact candidates for a lookup as a list of groups together with the required history
 * item. Either the caller passes one list, which becomes the only group, or the groups are
 * supplied later through setContactItemsList. Cache-only, single-candidate and missed-call details
 * are filled in through setters after construction.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class MessageContactReverseInvokerOutput extends CommunicationReverseInvokerOutput {

    private List<List<ContactItem>> mContactItemsList;

    private boolean mIsSearchCacheOnly;

    private boolean mIsOnlyOneCandidate;

    private ContactItem mMissedCallContactItem;

    private int mMissedCallContactItemCount;

    /**
     * Leaves the group list null, so setContactItemsList must be called before getContactItems or
     * getContactItemsList is used. Otherwise getContactItems throws NullPointerException.
     */
    public MessageContactReverseInvokerOutput(CommunicationHistoryItem item) {
        super(item);
    }

    /**
     * Wraps the given list as group 0; for example, a list of three contacts gives one group of
     * three.
     */
    public MessageContactReverseInvokerOutput(CommunicationHistoryItem item, List<ContactItem> contactItemList) {
        super(item);
        this.mContactItemsList = new ArrayList<List<ContactItem>>();
        this.mContactItemsList.add(contactItemList);
    }

    public List<ContactItem> getContactItems() {
        // With no groups, it returns a fresh empty list rather than null, and with several groups
        // it returns only the first one.
        if (mContactItemsList.size() > 0) {
            return mContactItemsList.get(0);
        }
        return new ArrayList<ContactItem>();
    }

    public List<List<ContactItem>> getContactItemsList() {
        return this.mContactItemsList;
    }

    public ContactItem getMissedCallContactItem() {
        return this.mMissedCallContactItem;
    }

    public int getMissedCallContactItemCount() {
        return this.mMissedCallContactItemCount;
    }

    public boolean isOnlyOneCandidate() {
        return mIsOnlyOneCandidate;
    }

    public boolean isSearchCacheOnly() {
        return mIsSearchCacheOnly;
    }

    /**
     * Replaces the whole group list, including one set up by the two-argument constructor, with no
     * null check.
     */
    public void setContactItemsList(List<List<ContactItem>> contactItemsList) {
        this.mContactItemsList = contactItemsList;
    }

    public void setMissedCallContactItem(ContactItem missedCallContactItem) {
        this.mMissedCallContactItem = missedCallContactItem;
    }

    public void setMissedCallContactItemCount(int missedCallContactItemCount) {
        this.mMissedCallContactItemCount = missedCallContactItemCount;
    }

    public void setOnlyOneCandidate(boolean isOnlyOneCandidate) {
        this.mIsOnlyOneCandidate = isOnlyOneCandidate;
    }

    public void setSearchCacheOnly(boolean isSearchCacheOnly) {
        this.mIsSearchCacheOnly = isSearchCacheOnly;
    }
}
