package com.draratro.csx.sagent.recipe.common.contacts;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.util.List;
import java.util.Map;

/**
 * Contact lookups, each returning a List of ContactItem. The window-based queries take a
 * QueryWindow, and ContactCache passes a freshly constructed one.
 */
public interface ContactSource {

    public abstract List<ContactItem> queryAllContacts(QueryWindow window);

    public abstract List<ContactItem> queryByContactId(Long contactId, List<Long> contactIdBlackList);

    public abstract List<ContactItem> queryByName(String name, String phonetic, boolean searchByRecognition, List<Long> contactIdBlackList);

    public abstract Map<String, Integer> getNameCounts();

    public abstract List<ContactItem> queryRawContacts(QueryWindow window);

    public abstract List<ContactItem> queryContactsWithNames(QueryWindow window);

    public abstract List<ContactItem> queryFilteredContacts(QueryWindow window);

    /**
     * @param phoneNumber
     *            - 検索に用いる電話番号
     */
    public abstract List<ContactItem> queryByPhoneNumber(String phoneNumber);

}
