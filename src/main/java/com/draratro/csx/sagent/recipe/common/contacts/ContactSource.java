/*
 * Declares the queries a contact source offers: call-log lists that each take a QueryWindow,
 * contact lookups by id, by name and phonetic text, or by phone number, and call frequencies as a
 * map from String to Integer. The id and name lookups also take a list of contact ids called a
 * blacklist.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.util.List;
import java.util.Map;

public interface ContactSource {

    public abstract List<ContactItem> getAllCalls(QueryWindow window);

    public abstract List<ContactItem> getContactsById(Long contactId, List<Long> contactIdBlackList);

    public abstract List<ContactItem> searchContacts(String name, String phonetic, boolean searchByRecognition, List<Long> contactIdBlackList);

    public abstract Map<String, Integer> getCallFrequencies();

    public abstract List<ContactItem> getMissedCalls(QueryWindow window);

    public abstract List<ContactItem> getMissedAndIncomingCalls(QueryWindow window);

    public abstract List<ContactItem> getOutgoingCalls(QueryWindow window);

    /**
     * @param phoneNumber
     *            - 検索に用いる電話番号
     */
    public abstract List<ContactItem> findContactsByPhoneNumber(String phoneNumber);

}
