package com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;
import com.draratro.csx.sagent.recipe.common.contacts.ContactRepository;
import com.draratro.csx.sagent.recipe.common.contacts.ContactSource;
import com.draratro.csx.sagent.recipe.common.contacts.QueryWindow;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem;
import com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2.MessageContactReverseInvokerInput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contact lookups of the communication reverse invoker: contacts from the call log, by keyword
 * and by phone number, and the narrowing of candidates by the calls and messages already made.
 */
public class MessageContactInvoker {

    private static final Logger sLogger = LoggerFactory.getLogger(MessageContactInvoker.class);

    /** Number of call log rows read for one history lookup. */
    private static final int CALL_LOG_LIMIT = 100;

    /** Position type that asks for the newest entry only. */
    private static final String POSITION_LAST = "last";

    /**
     * Which calls of the call log a history lookup reads.
     */
    public enum CallListType {
        /** 不在着信 */
        MISSED,
        /** 着信(不在着信を含む) */
        INCOMING,
        /** 発信 */
        OUTGOING,
        /** 全て */
        ALL
    }

    private final Context mContext;

    private final Locale mLocale;

    private final ContactSource mContactSource;

    private boolean mSearchCacheOnly;

    public MessageContactInvoker(Context context, Locale locale) {
        mContext = context;
        mLocale = locale;
        mContactSource = new ContactRepository(context, locale);
    }

    /**
     * Contacts of the calls of one kind made within the time range, newest first.
     *
     * @param type         the kind of calls
     * @param timeRange    how far back to read, in milliseconds
     * @param condition    when not blank, only contacts whose name or number contains it are kept
     * @param positionType "last" keeps only the newest contact; anything else keeps all
     * @return the contacts, one per call
     */
    public List<ContactItem> getContactItems(CallListType type, long timeRange, String condition, String positionType) {
        final QueryWindow window = new QueryWindow.MatchConfigBuilder()
                .setLimit(CALL_LOG_LIMIT)
                .setTimeout(System.currentTimeMillis() - timeRange)
                .build();
        List<ContactItem> items;
        switch (type) {
        case MISSED:
            items = mContactSource.getMissedCalls(window);
            break;
        case INCOMING:
            items = mContactSource.getMissedAndIncomingCalls(window);
            break;
        case OUTGOING:
            items = mContactSource.getOutgoingCalls(window);
            break;
        default:
            items = mContactSource.getAllCalls(window);
            break;
        }

        List<ContactItem> result = new ArrayList<ContactItem>();
        for (ContactItem item : items) {
            if (StringUtils.isBlank(condition) || containsCondition(item, condition)) {
                result.add(item);
            }
        }
        if (POSITION_LAST.equals(positionType) && result.size() > 1) {
            result = new ArrayList<ContactItem>(result.subList(0, 1));
        }
        sLogger.debug("getContactItems() type={}, count={}", type, result.size());
        return result;
    }

    /**
     * Keeps the contacts that have a phone number of one of the calls.
     *
     * @param contacts the contacts
     * @param calls    the calls
     * @return the matching contacts, in the order of the contacts
     */
    public List<ContactItem> filterContactsByCalls(List<ContactItem> contacts, List<PhoneCallHistoryItem> calls) {
        List<ContactItem> result = new ArrayList<ContactItem>();
        for (ContactItem contact : contacts) {
            for (PhoneCallHistoryItem call : calls) {
                if (hasNumber(contact, call.getPhoneNumber())) {
                    result.add(contact);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Searches the contacts by the keyword of the input, leaving out the contact ids and phone
     * numbers the input names; with a target contact id only that contact is kept.
     *
     * @param input the request
     * @return the matching contacts
     */
    public List<ContactItem> findContactsByKeyword(MessageContactReverseInvokerInput input) {
        mSearchCacheOnly = input.shouldUseCache();
        final String keyword = input.getKeyword() != null ? input.getKeyword() : "";
        List<ContactItem> found = mContactSource.searchContacts(keyword, input.getPositionType(),
                mSearchCacheOnly, input.getIgnoreContactIdList());

        List<ContactItem> result = new ArrayList<ContactItem>();
        for (ContactItem contact : found) {
            if (input.getTargetContactId() != null && input.getTargetContactId() != contact.getContactId()) {
                continue;
            }
            removeNumbers(contact, input.getIgnorePhoneNumberList());
            result.add(contact);
        }
        return result;
    }

    /**
     * Narrows the candidates to those called before.
     *
     * @param candidates    the candidates
     * @param filteredList  receives the candidates called before, or all candidates when none was
     * @param outgoingCalls the outgoing calls made before
     * @return true when exactly one candidate was called before
     */
    public boolean matchOneOutgoingCall(List<ContactItem> candidates, List<ContactItem> filteredList,
            List<PhoneCallHistoryItem> outgoingCalls) {
        return keepMatched(candidates, filteredList, filterContactsByCalls(candidates, outgoingCalls));
    }

    /**
     * Narrows the candidates to those a message was sent to.
     *
     * @param candidates   the candidates
     * @param filteredList receives the candidates a message was sent to, or all candidates when
     *                     there is none
     * @return true when exactly one candidate was sent a message
     */
    public boolean matchOneOutgoingSms(List<ContactItem> candidates, List<ContactItem> filteredList) {
        final List<String> sentAddresses = loadSentAddresses();
        List<ContactItem> matched = new ArrayList<ContactItem>();
        for (ContactItem contact : candidates) {
            for (String address : sentAddresses) {
                if (hasNumber(contact, address)) {
                    matched.add(contact);
                    break;
                }
            }
        }
        return keepMatched(candidates, filteredList, matched);
    }

    /**
     * @return whether the last keyword search ran on the cached contacts only
     */
    public boolean isSearchCacheOnly() {
        return mSearchCacheOnly;
    }

    /**
     * @param phoneNumber the phone number
     * @return the contacts that have the number
     */
    public List<ContactItem> findContactsByPhoneNumber(String phoneNumber) {
        return mContactSource.findContactsByPhoneNumber(phoneNumber);
    }

    /**
     * Keeps the messages whose sender name or address contains the condition.
     *
     * @param items     the messages
     * @param condition the sender to look for; blank keeps every message
     * @return the matching messages
     */
    public List<SmsReadItem> filterSmsReadItems(List<SmsReadItem> items, String condition) {
        if (StringUtils.isBlank(condition)) {
            return items;
        }
        final String lowerCondition = condition.toLowerCase(mLocale);
        List<SmsReadItem> result = new ArrayList<SmsReadItem>();
        for (SmsReadItem item : items) {
            if ((item.getName() != null && item.getName().toLowerCase(mLocale).contains(lowerCondition))
                    || (item.getAddress() != null && PhoneNumberUtils.compare(item.getAddress(), condition))) {
                result.add(item);
            }
        }
        return result;
    }

    private boolean keepMatched(List<ContactItem> candidates, List<ContactItem> filteredList,
            List<ContactItem> matched) {
        if (matched.isEmpty()) {
            filteredList.addAll(candidates);
        } else {
            filteredList.addAll(matched);
        }
        return matched.size() == 1;
    }

    private boolean containsCondition(ContactItem item, String condition) {
        final String lowerCondition = condition.toLowerCase(mLocale);
        final String[] names = {item.getDispName(), item.getSeiDisp(), item.getNamaeDisp(),
                item.getSeiFurigana(), item.getNamaeFurigana()};
        for (String name : names) {
            if (name != null && name.toLowerCase(mLocale).contains(lowerCondition)) {
                return true;
            }
        }
        return hasNumber(item, condition);
    }

    private boolean hasNumber(ContactItem contact, String phoneNumber) {
        if (contact.getPhoneNumbers() == null || StringUtils.isBlank(phoneNumber)) {
            return false;
        }
        for (PhoneNumberItem number : contact.getPhoneNumbers()) {
            if (number != null && StringUtils.isNotBlank(number.getNumber())
                    && PhoneNumberUtils.compare(number.getNumber(), phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    private void removeNumbers(ContactItem contact, List<String> ignoredNumbers) {
        if (ignoredNumbers == null || ignoredNumbers.isEmpty() || contact.getPhoneNumbers() == null) {
            return;
        }
        List<PhoneNumberItem> numbers = new ArrayList<PhoneNumberItem>(contact.getPhoneNumbers());
        for (Iterator<PhoneNumberItem> it = numbers.iterator(); it.hasNext();) {
            PhoneNumberItem number = it.next();
            for (String ignored : ignoredNumbers) {
                if (number != null && number.getNumber() != null
                        && PhoneNumberUtils.compare(number.getNumber(), ignored)) {
                    it.remove();
                    break;
                }
            }
        }
        contact.setPhoneNumbers(numbers);
    }

    /**
     * Addresses of the sent messages, newest first.
     */
    private List<String> loadSentAddresses() {
        List<String> addresses = new ArrayList<String>();
        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Telephony.Sms.Sent.CONTENT_URI, new String[] {Telephony.Sms.ADDRESS},
                    null, null, Telephony.Sms.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(0);
                    if (StringUtils.isNotBlank(address)) {
                        addresses.add(address);
                    }
                }
            }
        } catch (SecurityException e) {
            sLogger.warn("loadSentAddresses() : no permission to read messages", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return addresses;
    }
}
