package com.draratro.csx.sagent.client.lib.reverse_invoker_target.communication.r2.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;
import com.draratro.csx.sagent.recipe.common.contacts.ContactRepository;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.MessageReadHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the received SMS messages of a time range and leaves out those the agent has already
 * read out.
 */
public class SmsHistoryFilter {

    private static final Logger sLogger = LoggerFactory.getLogger(SmsHistoryFilter.class);

    private final Context mContext;

    private final ContactRepository mContactRepository;

    public SmsHistoryFilter(Context context, Locale locale) {
        mContext = context;
        mContactRepository = new ContactRepository(context, locale);
    }

    /**
     * Received messages of the time range that are not in the read history, oldest first. The
     * sender's name is the contact's display name when the address belongs to a contact, else the
     * address.
     *
     * @param readHistory the messages already read out
     * @param timeRange   how far back to read, in milliseconds
     * @return the messages not read out yet
     */
    public List<SmsReadItem> excludeReadHistory(List<MessageReadHistoryItem> readHistory, long timeRange) {
        final Set<String> readIds = new HashSet<String>();
        for (MessageReadHistoryItem item : readHistory) {
            readIds.add(item.getMessageId());
        }

        final List<SmsReadItem> result = new ArrayList<SmsReadItem>();
        final ContentResolver resolver = mContext.getContentResolver();
        final String[] projection = {Telephony.Sms._ID, Telephony.Sms.DATE, Telephony.Sms.ADDRESS,
                Telephony.Sms.BODY, Telephony.Sms.READ};
        final String selection = Telephony.Sms.DATE + " >= ?";
        final String[] selectionArgs = {Long.toString(System.currentTimeMillis() - timeRange)};
        Cursor cursor = null;
        try {
            cursor = resolver.query(Telephony.Sms.Inbox.CONTENT_URI, projection, selection, selectionArgs,
                    Telephony.Sms.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(0);
                    if (readIds.contains(Integer.toString(id))) {
                        continue;
                    }
                    final String address = cursor.getString(2);
                    result.add(new SmsReadItem(id, cursor.getLong(1), senderName(address), address,
                            cursor.getString(3), cursor.getInt(4) != 0));
                }
            }
        } catch (SecurityException e) {
            sLogger.warn("excludeReadHistory() : no permission to read messages", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(result);
        return result;
    }

    private String senderName(String address) {
        if (address == null) {
            return "";
        }
        List<ContactItem> contacts = mContactRepository.findContactsByPhoneNumber(address);
        if (!contacts.isEmpty() && contacts.get(0).getDispName() != null) {
            return contacts.get(0).getDispName();
        }
        return address;
    }
}
