/*
 * Reads the Android contacts and call-log providers through a ContentResolver and turns the rows
 * into ContactItem lists for name search, starred contacts, lookups by id or phone number, call
 * counts and call-history queries. loadContactData folds data rows of several MIME types into one
 * ContactRecord per contact id through the bind helpers, and loadContactRecordsAll adds outgoing
 * call dates by resolving each called number to its stored form. searchContacts splits the input
 * into terms, scores candidates through ScoredContact in rankContacts, cuts the ranking by score
 * gaps and count, narrows phones by label and removes duplicates judged by name and phone list.
 * Call-log methods share queryCallLogs, which applies a row limit and a time window, then map each
 * number to a matching contact or a bare placeholder. Beyond its Context and Locale the instance
 * keeps no state; override searches read from and write to ContactCache.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.OrganizationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.RelationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.StructuredPostalItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactRepository implements ContactSource {

    private static final Logger mLogger = LoggerFactory.getLogger(ContactRepository.class.getSimpleName());

    /**
     * Locale used to lowercase search input in splitSearchTerms and handed to every ScoredContact
     * built for ranking.
     */
    private Locale mLocale;

    /**
     * Supplies the ContentResolver for every provider query and the Resources used for phone and
     * relation type labels.
     */
    private Context mContext;

    /**
     * Both arguments are required; Preconditions throws NullPointerException on null, so a
     * constructed instance always has a context and a locale.
     */
    public ContactRepository(Context context, Locale locale) {
        this.mLocale = Preconditions.checkNotNull(locale);
        this.mContext = Preconditions.checkNotNull(context);
    }

    /**
     * Reloads every data row from the provider for each distinct contact id in the input, one
     * loadContactRecords query per id, skipping ids already seen. Because loadContactRecords keys
     * records by contact id, each id yields one record, or none when the contact no longer has
     * data rows; searchContacts compares input and output sizes to detect such contacts. Output
     * follows the order in which ids first appear.
     */
    private List<ContactRecord> expandToAllContacts(List<ContactRecord> contacts) {
        List<ContactRecord> items = new ArrayList<ContactRecord>();
        Set<Long> processed = new HashSet<Long>();
        for (ContactRecord contact : contacts) {
            Long contactId = contact.getContactId();
            if (!processed.contains(contactId)) {
                items.addAll(loadContactRecords(contactId, null));
                processed.add(contactId);
            }
        }
        return items;
    }

    /**
     * Converts one-to-one in input order; getContactsById relies on the two lists lining up by
     * index.
     */
    private List<ContactItem> toContactItems(List<ContactRecord> contacts) {
        List<ContactItem> items = new ArrayList<ContactItem>();
        for (ContactRecord contact : contacts) {
            items.add(toContactItem(contact));
        }
        return items;
    }

    /**
     * Wraps each record in a ScoredContact carrying the repository locale, one per record and in
     * input order, for rankContacts to score in place.
     */
    private List<ScoredContact> toScoredContacts(List<ContactRecord> contacts) {
        List<ScoredContact> scoredContacts = new ArrayList<ScoredContact>();
        for (ContactRecord contact : contacts) {
            scoredContacts.add(new ScoredContact(contact, this.mLocale));
        }
        return scoredContacts;
    }

    /**
     * Maps the number of recorded call dates to a small bonus: 0 gives 0, 1 to 4 give 1, 5 to 9
     * give 2, and 10 or more give 3. Call dates come from the 100 latest outgoing calls in
     * loadContactRecordsAll, so a contact called 7 times there scores 2.
     */
    private int scoreByCallCount(List<Date> callDateList) {
        int score = 0;
        int size = callDateList.size();
        if (size > 0) {
            if (size < 5) {
                score = 1;
            } else if (size < 10) {
                score = 2;
            } else {
                score = 3;
            }
        }
        return score;
    }

    /**
     * Reduces the list to one record: the one whose first call date is latest, or the first record
     * when none has call dates; empty input yields an empty list. Only index 0 of each call-date
     * list is compared; call dates are appended in call-log order, which queryCallLogs sorts with
     * CallLog.Calls.DEFAULT_SORT_ORDER (newest first), so that entry is the most recent call.
     */
    private List<ContactRecord> pickMostRecent(List<ContactRecord> contacts) {
        List<ContactRecord> items = new ArrayList<ContactRecord>();
        ContactRecord last = null;
        for (ContactRecord item : contacts) {
            if (last == null) {
                if (item.getCallDates().size() > 0) {
                    last = item;
                }
                continue;
            }

            if (item.getCallDates().size() > 0) {
                // Only a strictly later date replaces the current pick, so on a tie the earlier
                // record in the list is kept.
                if (item.getCallDates().get(0).compareTo(last.getCallDates().get(0)) > 0) {
                    last = item;
                    continue;
                }
            }
        }

        if (last != null) {
            items.add(last);
        } else {
            // No record has any call date, so the first record, if there is one, is returned.
            for (ContactRecord item : contacts) {
                items.add(item);
                break;
            }
        }
        return items;
    }

    /**
     * Groups, organizations, postal addresses, notes, middle name, prefix and suffix held on the
     * record are not passed to the item.
     */
    private ContactItem toContactItem(ContactRecord contact) {
        return new ContactItem(
                contact.getContactId(),
                contact.getDispName(),
                contact.getSeiDisp(),
                contact.getNamaeDisp(),
                contact.getSeiFurigana(),
                contact.getNamaeFurigana(),
                contact.getMailAddressList(),
                contact.getPhoneNumbers(),
                contact.getRelation(),
                contact.getNickNames(),
                contact.getScore());
    }

    /**
     * Builds one item per call-log row in the order queryCallLogs returns them, so a contact
     * called several times appears several times. A hidden number yields an empty record whose
     * single phone is the empty string; a number with no contact match yields an empty record
     * holding the raw number; otherwise the first item from findContactsByPhoneNumber is used,
     * whose order follows a HashMap and whose phone list is already narrowed to the matched
     * number. Missed and incoming rows set the missed-call time; outgoing rows leave it unset.
     */
    private List<ContactItem> queryCallLogContacts(
            String selection,
            String[] selectionArgs,
            int numberOfCalls,
            long firstCallTime) {

        List<CallLogEntry> callLogs = this.queryCallLogs(selection, selectionArgs,
                numberOfCalls,
                firstCallTime);
        List<ContactItem> items = new ArrayList<ContactItem>();
        for (CallLogEntry data : callLogs) {
            ContactItem item;

            final String phoneNumber = data.getPhoneNumber();
            if (this.isHiddenNumber(phoneNumber)) {
                item = this.toContactItem(new ContactRecord());
                item.setPhoneNumbers(Collections.singletonList(new PhoneNumberItem("")));
            } else {
                // Each non-hidden row costs a PhoneLookup query plus one data query per matching
                // contact.
                List<ContactItem> contacts = this.findContactsByPhoneNumber(phoneNumber);
                if (contacts.isEmpty()) {
                    item = this.toContactItem(new ContactRecord());
                    item.setPhoneNumbers(Collections.singletonList(new PhoneNumberItem(phoneNumber)));
                } else {
                    item = contacts.get(0);
                }
            }

            final CallLogEntry.CallType callType = data.getDirection();
            if (callType == CallLogEntry.CallType.MISSED || callType == CallLogEntry.CallType.INCOMING) {
                item.setMissedCallTime(data.getDate());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Adds each term's points to every ScoredContact in place, sorts with ScoreComparator, then
     * walks the sorted list keeping entries scoring 10 or more until a large score drop or the
     * count limit. Per term only the first matching name check adds points, the attribute check
     * may add 50, and once a running total is positive the call-count bonus is added again.
     * Example: terms "yamada" and "x", a full-name match on the first (length 6, so 130) with 7
     * call dates gives 132; the second matches nothing but the total is positive, so 134.
     */
    private List<ContactRecord> rankContacts(
            List<ScoredContact> scoredContacts,
            String[] searchTexts,
            String searchMode) {
        // Mode "last" lifts the top-5 limit and afterwards keeps only the most recently called
        // match via pickMostRecent; any other mode, null included, keeps the top-5 limit.
        boolean searchLast = false;

        if (searchMode != null && "last".equals(searchMode)) {
            searchLast = true;
        }

        int count = 0;
        List<ContactRecord> items = new ArrayList<ContactRecord>();

        for (String text : searchTexts) {
            // Only the plain-name tier receives the accent-folded form; every other check uses the
            // term as given, already lowercased by splitSearchTerms.
            String normalizedText = JapaneseTextConverter.foldAccentsToAscii(text);

            for (ScoredContact scoredContact : scoredContacts) {
                // Score
                if (scoredContact.matchesFullName(text)) {
                    // A full-name match on a term of one or two characters earns 50 instead of
                    // 130, which places it below an exact match worth 100.
                    if (text.length() <= 2) {  // Query has only one or two characters
                        scoredContact.addScore(50);
                    } else {
                        scoredContact.addScore(130);
                    }
                } else if (scoredContact.matchesExactly(text)) {
                    scoredContact.addScore(100);
                } else if (scoredContact.matchesWord(text)) {
                    scoredContact.addScore(90);
                } else if (scoredContact.matchesAnyName(text)) {
                    scoredContact.addScore(55);
                } else if (scoredContact.startsWithAnyName(text)) {
                    scoredContact.addScore(30);
                } else if (scoredContact.containsAnyName(text)) {
                    scoredContact.addScore(20);
                } else if (scoredContact.matchesPlainName(normalizedText)) {
                    scoredContact.addScore(10);
                }

                // Bonus points
                if (scoredContact.matchesAttribute(text)) {
                    scoredContact.addScore(50);
                }

                int score = scoredContact.getScore();
                if (score > 0) {
                    scoredContact.addScore(this.scoreByCallCount(scoredContact.toContact().getCallDates()));
                }
            }
        }

        Collections.sort(scoredContacts, new ScoreComparator());

        // lastScore starts at 0, so the gap test can never stop the walk at the first entry.
        int lastScore = 0;
        for (ScoredContact scoredContact : scoredContacts) {
            count++;
            int currentScore = scoredContact.getScore();

            // Low score, out of search
            if (lastScore >= 10 && (lastScore - currentScore) >= 70) {
                // Example: consecutive scores 134 then 60 differ by 74, so the walk stops after
                // the first; 100 then 40 differ by 60, so 40 is still considered.
                break;
            }

            if (scoredContact.getScore() >= 10) {
                items.add(scoredContact.toContact());
            }
            // The count includes entries skipped for scoring under 10, and those entries still
            // become lastScore for the next gap test.
            if (!searchLast && count >= 5) { // top 5 results
                break;
            }
            lastScore = scoredContact.getScore();
        }

        // Applied after the walk, so in "last" mode every entry scoring 10 or more that passed the
        // gap test competes on recency.
        if (searchLast) {
            items = this.pickMostRecent(items);
        }

        return items;
    }

    /**
     * Maps each group's _ID, read as a string, to its title for bindGroup; a null cursor gives an
     * empty map, so every membership lookup then returns null.
     */
    private Map<String,String> loadGroupTitles(final ContentResolver contentResolver) {
        Map<String,String> groupMap = new HashMap<String,String>();
        Cursor groupCursor = contentResolver.query(
                Groups.CONTENT_URI,
                new String[] {Groups._ID, Groups.TITLE},
                null,
                null,
                null);
        if (groupCursor != null) {
            int groupIdCol = groupCursor.getColumnIndex(Groups._ID);
            int groupTitleCol = groupCursor.getColumnIndex(Groups.TITLE);
            while (groupCursor.moveToNext()) {
                groupMap.put(
                        groupCursor.getString(groupIdCol),
                        groupCursor.getString(groupTitleCol));
            }
            groupCursor.close();
        }
        return groupMap;
    }

    /**
     * Runs a PhoneLookup filter query for the number and stores each matching row under its _ID,
     * which findContactsByPhoneNumber parses as a contact id, with a PhoneNumberItem built from
     * the stored number, type and label. Blank numbers return without a query. The number is
     * URI-encoded because it becomes a path segment, so characters such as '#' or '/' stay part of
     * it. Rows sharing an _ID overwrite, so the later row wins.
     */
    private void lookupPhoneNumber(
            final ContentResolver contentResolver,
            final String number,
            final Map<String,PhoneNumberItem> phoneMap) {
        if (StringUtils.isBlank(number)) {
            return;
        }

        final String[] projection = new String[] {
                PhoneLookup.LOOKUP_KEY,
                PhoneLookup.NUMBER,
                PhoneLookup.TYPE,
                PhoneLookup.LABEL,
                PhoneLookup._ID};
        final String encodedNum = Uri.encode(number);
        final Cursor cursor = contentResolver.query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, encodedNum),
                projection,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                phoneMap.put(
                        cursor.getString(cursor.getColumnIndex(PhoneLookup._ID)),
                        this.buildPhoneNumber(
                            cursor.getString(cursor.getColumnIndex(PhoneLookup.NUMBER)),
                            cursor.getInt(cursor.getColumnIndex(PhoneLookup.TYPE)),
                            cursor.getString(cursor.getColumnIndex(PhoneLookup.LABEL))));
            }
            cursor.close();
        }
    }

    /**
     * Reads every data row matching the selection in one query, a null selection meaning all
     * contacts, and folds them into contactMap with one ContactRecord per contact id keyed by the
     * id's string. phoneMap receives each phone number string mapped to the first contact seen
     * with it. Both maps belong to the caller and are filled in place. Group titles are loaded
     * first because membership rows carry only group row ids. A null cursor leaves both maps as
     * they were.
     */
    @TargetApi(11)
    private void loadContactData(
            final ContentResolver contentResolver,
            final Map<String,ContactRecord> contactMap,  // Return value
            final Map<String,ContactRecord> phoneMap,  // Return value
            final String contactIdSelection,
            final String[] contactIdSelectionArgs) {
        final Map<String,String> groupMap = this.loadGroupTitles(contentResolver);
        // Query all data kinds in a single pass
        final String[] projection = new String[] {
                Data.CONTACT_ID,
                Data.MIMETYPE,
                Data.DATA1,
                Data.DATA2,
                Data.DATA3,
                Data.DATA4,
                Data.DATA5,
                Data.DATA6,
                Data.DATA7,
                Data.DATA8,
                Data.DATA9,
                Data.DATA10};
        final Uri contentUri = ContactsContract.Data.CONTENT_URI;

        final Cursor cursor = contentResolver.query(
                contentUri,
                projection,
                contactIdSelection,
                contactIdSelectionArgs,
                null);
        if (cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {
            final String mimetype = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));

            // Get or create the target contact
            long contactId = cursor.getInt(cursor.getColumnIndex(Data.CONTACT_ID));
            String contactIdString = String.valueOf(contactId);
            ContactRecord contact;
            // The record is created before the MIME type is checked, so a contact whose rows are
            // all of unhandled kinds still appears, with empty fields.
            if (contactMap.containsKey(contactIdString)) {
                contact = contactMap.get(contactIdString);
            } else {
                contact = new ContactRecord();
                contact.setContactId(contactId);
                contactMap.put(contactIdString, contact);
            }

            // Bind values
            if (mimetype == null) {
                // skip
            } else if (mimetype.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                // Name and note rows go through setters, so with repeated rows the last value
                // stays; the other kinds go through add methods.
                this.bindName(cursor, contact);
            } else if (mimetype.equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                this.bindPhone(cursor, contact, phoneMap);
            } else if (mimetype.equals(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
                this.bindGroup(cursor, contact, groupMap);
            } else if (mimetype.equals(CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                this.bindRelation(cursor, contact);
            } else if (mimetype.equals(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                this.bindOrganization(cursor, contact);
            } else if (mimetype.equals(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                contact.addNickName(
                        cursor.getString(cursor.getColumnIndex(CommonDataKinds.Nickname.NAME)));
            } else if (mimetype.equals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                this.bindPostal(cursor, contact);
            } else if (mimetype.equals(CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                contact.setNote(
                        cursor.getString(cursor.getColumnIndex(CommonDataKinds.Note.NOTE)));
            } else if (mimetype.equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                contact.addMailAddress(
                        cursor.getString(cursor.getColumnIndex(CommonDataKinds.Email.ADDRESS)));
            }
        }
        cursor.close();
        return;
    }

    /**
     * Copies the structured-name columns into the record; the provider display name set first is
     * then replaced by composeDisplayName, which keeps it only when the given or family name is
     * null.
     */
    private void bindName(final Cursor cursor, final ContactRecord contact) {
        String displayName = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.StructuredName.DISPLAY_NAME));
        contact.setDispName(displayName);

        String namaeDisp = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
        contact.setNamaeDisp(namaeDisp);

        contact.setMiddleName(
                cursor.getString(
                    cursor.getColumnIndex(CommonDataKinds.StructuredName.MIDDLE_NAME)));

        String seiDisp = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
        contact.setSeiDisp(seiDisp);

        // The given name goes into the first parameter and the family name into the second;
        // composeDisplayName shows the resulting name orders.
        displayName = this.composeDisplayName(namaeDisp, seiDisp, displayName);
        contact.setDispName(displayName);

        contact.setNamaeFurigana(
                cursor.getString(
                    cursor.getColumnIndex(
                        CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)));
        contact.setSeiFurigana(
                cursor.getString(
                    cursor.getColumnIndex(
                        CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)));

        contact.setPrefix(
                cursor.getString(
                    cursor.getColumnIndex(CommonDataKinds.StructuredName.PREFIX)));
        contact.setSuffix(
                cursor.getString(
                    cursor.getColumnIndex(CommonDataKinds.StructuredName.SUFFIX)));
    }

    /**
     * Adds the number with its resolved label and registers it in phoneMap under the number string
     * exactly as stored, keeping the first contact when several share it. loadContactRecordsAll
     * finds calls through this key using the stored form that resolveNumber returns, so a
     * differently formatted raw string never matches directly.
     */
    private void bindPhone(
            final Cursor cursor,
            final ContactRecord contact,
            final Map<String,ContactRecord> phoneMap) {
        final String numberString = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
        final int type = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Phone.TYPE));
        final String label = this.labelForType(
                type,
                cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.LABEL)));
        contact.addPhoneNumber(new PhoneNumberItem(numberString, type, label));

        if (!phoneMap.containsKey(numberString)) {
            phoneMap.put(numberString, contact);
        }
    }

    /**
     * For each contact with two or more phones, collects clones of the phones whose non-blank
     * label equals any query term ignoring case, and when at least one matched, replaces the
     * contact's phone list with them; contacts with one phone or no matching label keep all
     * phones. Example: phones labeled "Mobile" and "Work" with terms "yamada" and "mobile" leave
     * only the Mobile phone. Records are changed in place.
     */
    private void keepLabeledPhones(List<ContactRecord> contacts, String[] queryStrings) {
        // Narrow phone numbers by query string
        // Only when the contact matches query string and has more than one phone
        for (final ContactRecord contact : contacts) {
            if (contact.getPhoneNumbers().size() <= 1) {
                continue;
            }

            // Extract phones from contacts by query string
            final ContactRecord contactByLabel = new ContactRecord();
            for (String queryString : queryStrings) {
                if (contact.getPhoneNumbers().size() <= 1) {
                    continue;
                }
                for (PhoneNumberItem phone : contact.getPhoneNumbers()) {
                    final String label = phone.getLabel();
                    if (StringUtils.isNotBlank(label) && label.equalsIgnoreCase(queryString)) {
                        contactByLabel.addPhoneNumber(phone.clone());
                    }
                }
            }

            // Replace all phones by extracted phones
            if (contactByLabel.getPhoneNumbers().size() > 0) {
                // Clearing happens only after at least one match was collected, so a contact never
                // ends up with an empty phone list here.
                contact.clearPhoneNumbers();
                for (final PhoneNumberItem phone : contactByLabel.getPhoneNumbers()) {
                    contact.addPhoneNumber(phone);
                }
            }
        }
    }

    /**
     * Two phones count as the same when their types are equal, their labels are both null or
     * equal, and their numbers are equal, with a null number on either side matching any number. A
     * null label on one side against a non-null label on the other compares unequal in either
     * order.
     */
    private boolean samePhoneNumber(
            final PhoneNumberItem phone1,
            final PhoneNumberItem phone2) {
        final String label1 = phone1.getLabel();
        final String label2 = phone2.getLabel();
        final String number1 = phone1.getNumber();
        final String number2 = phone2.getNumber();
        final int type1 = phone1.getType();
        final int type2 = phone2.getType();

        if (type1 != type2) {
            return false;
        } else if (label1 != null || label2 == null) {
            if (label1 != null && label2 == null) {
                return false;
            } else if (label1 != null && label2 != null && !label1.equals(label2)) {
                return false;
            } else if (number1 == null || number2 == null || number1.equals(number2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True when some entry has the same name per sameContact and the same phone list per
     * samePhoneNumbers; callers use it to drop later duplicates while keeping the first
     * occurrence, at a cost growing with the square of the list size.
     */
    private boolean containsContact(List<ContactItem> contacts, ContactItem target) {
        for (ContactItem contact : contacts) {
            boolean flg = this.sameContact(contact, target);
            flg = this.samePhoneNumbers(contact.getPhoneNumbers(), target.getPhoneNumbers())
                    && flg;
            if (flg) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads every contact's data rows, attaches call dates from the 100 most recent outgoing calls
     * to the contact owning each number, and returns the records whose ids are not in
     * filteredContactIds (null excludes nothing). Records without any outgoing call in that set
     * get no call dates. Result order follows HashMap iteration and is unspecified.
     */
    @TargetApi(11)
    private List<ContactRecord> loadContactRecordsAll(final List<Long> filteredContactIds) {
        final ContentResolver contentResolver = mContext.getContentResolver();
        final Map<String,ContactRecord> contactMap = new HashMap<String,ContactRecord>();
        final Map<String,ContactRecord> phoneMap = new HashMap<String,ContactRecord>();

        // Get Contacts
        this.loadContactData(
                contentResolver,
                contactMap,
                phoneMap,
                null,
                null);

        // Add the dates of outgoing calls
        List<CallLogEntry> outgoingCallList = queryCallLogs(
                CallLog.Calls.TYPE + " = ?",
                new String[]{Integer.toString(CallLog.Calls.OUTGOING_TYPE)},
                100,
                0);
        // The call query passes firstCallTime 0, so the lower bound is the epoch and only the row
        // limit and the future-date check restrict calls. Each call then costs one PhoneLookup
        // query in resolveNumber.
        for (final CallLogEntry callLog : outgoingCallList) {
            // Turns the raw call-log number into the number string stored in contact data so it
            // can match phoneMap keys; an empty result means no contact matched and the call is
            // skipped.
            String phoneNumber = this.resolveNumber(callLog.getPhoneNumber());
            if (StringUtils.isNotBlank(phoneNumber)) {
                Long time = callLog.getDate();
                if (phoneMap.containsKey(phoneNumber)) {
                    ContactRecord contact = phoneMap.get(phoneNumber);
                    contact.addCallDate(new Date(time));
                }
            }
        }

        final List<ContactRecord> result = new ArrayList<ContactRecord>();
        for (String key : contactMap.keySet()) {
            final ContactRecord contact = contactMap.get(key);
            if (filteredContactIds != null && filteredContactIds.contains(contact.getContactId())) {
                continue;
            } else {
                result.add(contact);
            }
        }

        return result;
    }

    /**
     * Resolves the label for a lookup row through labelForType, the same rule applied to phone
     * data rows.
     */
    private PhoneNumberItem buildPhoneNumber(String number, int type, String defaultLabel) {
        final String label = this.labelForType(type, defaultLabel);
        final PhoneNumberItem pn = new PhoneNumberItem(number, type, label);
        return pn;
    }

    /**
     * Returns call-log rows matching the selection, newest first under
     * CallLog.Calls.DEFAULT_SORT_ORDER and capped by the provider at numberOfCalls. The cap
     * applies before the date filter, so fewer rows than the cap may come back. Rows dated after
     * now or before firstCallTime (epoch milliseconds) are dropped, as are rows with a null
     * number. Types are converted by toCallType, which throws for anything but incoming, outgoing
     * or missed; every caller in this class selects only those types.
     */
    private List<CallLogEntry> queryCallLogs(
            final String selection,
            final String[] selectionArgs,
            final int numberOfCalls,
            final long firstCallTime) {
        final ContentResolver contentResolver = this.mContext.getContentResolver();
        String sortOrder;
        Uri uri;

        // On Android R and later the limit goes in a "limit" query parameter on the URI; earlier
        // versions receive it appended to the sort order as " LIMIT n".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
            uri =
                    CallLog.Calls.CONTENT_URI.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(numberOfCalls))
                            .build();
        } else {
            sortOrder =
                    CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT " + String.valueOf(numberOfCalls);
            uri = CallLog.Calls.CONTENT_URI;
        }
        final String[] projection = new String[] {
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.CACHED_NUMBER_TYPE,
                CallLog.Calls.CACHED_NUMBER_LABEL};
        final Cursor c = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

        final List<CallLogEntry> results = new ArrayList<CallLogEntry>();

        if (c != null) {
            // The current time is taken once before the loop, so every row is compared against the
            // same instant.
            final Calendar nowDate = Calendar.getInstance();
            final Calendar minDate = Calendar.getInstance();
            minDate.setTime(new Date(firstCallTime));

            while (c.moveToNext()) {
                final String type = c.getString(c.getColumnIndex(CallLog.Calls.TYPE));
                final Date date = new Date(c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
                final Calendar checkDate = Calendar.getInstance();

                checkDate.setTime(date);
                // Both bounds are inclusive: a call dated exactly at firstCallTime or exactly now
                // is kept.
                if (nowDate.compareTo(checkDate) < 0 || minDate.compareTo(checkDate) > 0) {
                    continue;
                }

                final String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                if (number == null) {
                    continue;
                }

                results.add(
                        new CallLogEntry(
                            this.toCallType(Integer.parseInt(type)),
                            number,
                            date.getTime()));
            }
            c.close();
        }
        return results;
    }

    /**
     * Keeps the stored label only for type 0; types 1 to 14 get the system label from Resources
     * through Relation.getTypeLabel, while any other non-zero type, or any non-zero type on
     * versions before Honeycomb, gets an empty label.
     */
    @TargetApi(11)
    private void bindRelation(final Cursor cursor, final ContactRecord contact) {
        String name = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Relation.NAME));
        int type = cursor.getInt(
                cursor.getColumnIndex(CommonDataKinds.Relation.TYPE));
        String label = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Relation.LABEL));

        RelationItem relation;
        if (type != 0) {
            if (type < 1 || type > 14 || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                label = "";
            } else {
                // Use the system label of the relation type
                label = (String)CommonDataKinds.Relation.getTypeLabel(
                        this.mContext.getResources(),
                        type,
                        "");
            }
            relation = new RelationItem(name, type, label);
        } else {
            relation = new RelationItem(name, type, label);
        }
        contact.addRelation(relation);
    }

    /**
     * Resolves the membership row's group id to a title through the map from loadGroupTitles; the
     * title "My Contacts" is not recorded, every other title is added to the contact.
     */
    private void bindGroup(final Cursor cursor, final ContactRecord contact, Map<String,String> groupMap) {
        String groupName = groupMap.get(
                cursor.getString(
                    cursor.getColumnIndex(CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
        // Ignore MyContact and set other group name
        if (!"My Contacts".equals(groupName)) {
            contact.addGroupName(groupName);
        }
    }

    /**
     * True unless both display names are non-null and differ, or exactly one side has a family
     * name (SeiDisp). A null display name on either side skips the name comparison, so "Taro"
     * against a null display name, both with family names, counts as the same.
     */
    private boolean sameContact(final ContactItem contact1, final ContactItem contact2) {
        boolean flg = true;
        if (contact1.getDispName() != null &&
                contact2.getDispName() != null &&
                !contact1.getDispName().equals(contact2.getDispName())) {
            flg = false;
        } else if ((contact1.getSeiDisp() == null && contact2.getSeiDisp() != null) ||
                (contact1.getSeiDisp() != null && contact2.getSeiDisp() == null)) {
            flg = false;
        }
        return flg;
    }

    /**
     * Copies one organization row into an OrganizationItem; a contact with several organization
     * rows gets one item per row.
     */
    private void bindOrganization(final Cursor cursor, final ContactRecord contact) {
        String name = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Organization.COMPANY));
        String title = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Organization.TITLE));
        String department = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Organization.DEPARTMENT));
        String jobDescription = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Organization.JOB_DESCRIPTION));
        String symbol = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Organization.SYMBOL));
        String phoneticName = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Organization.PHONETIC_NAME));
        String officeLocation = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.Organization.OFFICE_LOCATION));

        OrganizationItem cm = new OrganizationItem(
                name,
                title,
                department,
                jobDescription,
                symbol,
                phoneticName,
                officeLocation);
        contact.addOrganization(cm);
    }

    /**
     * Filters in place, keeping records scoring at least threshold in their original order;
     * searchContacts passes 80 for cached candidates.
     */
    private void filterByScore(List<ContactRecord> records, int threshold) {
        List<ContactRecord> newRecords = new ArrayList<ContactRecord>();

        for (ContactRecord contact : records) {
            if (contact.getScore() >= threshold) {
                newRecords.add(contact);
            }
        }
        records.clear();
        records.addAll(newRecords);
    }

    /**
     * Builds one StructuredPostalItem per postal row from street, city, region and country; the
     * other postal columns are not read.
     */
    private void bindPostal(final Cursor cursor, final ContactRecord contact) {
        String street = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
        String city = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
        String region = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
        String country = cursor.getString(
                cursor.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));

        StructuredPostalItem strPostal = new StructuredPostalItem(
                street, city, region, country);
        contact.addPostalAddress(strPostal);
    }

    /**
     * The literal "-2" and blank numbers count as hidden; queryCallLogContacts then builds a
     * placeholder item instead of looking the number up.
     */
    private boolean isHiddenNumber(final String phoneNumber) {
        return "-2".equals(phoneNumber) || StringUtils.isBlank(phoneNumber);
    }

    /**
     * Lowercases with the repository locale, passes the result through hiraganaToKatakana and
     * splits on single spaces, so consecutive spaces produce empty terms. When the first
     * space-separated piece contains "ノ", the whole text is also split on "ノ" and those pieces
     * come before the space-separated ones. Example: converted text "ヤマダノタロウ" gives "ヤマダ", "タロウ",
     * "ヤマダノタロウ".
     */
    private String[] splitSearchTerms(final String searchText) {
        String lowerText = JapaneseTextConverter.hiraganaToKatakana(
                searchText.toLowerCase(this.mLocale));
        String[] results = lowerText.split(" ");

        List<String> apostropheSeparatedStrings = new ArrayList<String>();
        if (results.length > 0 && results[0].contains("ノ")) {
            apostropheSeparatedStrings.addAll(Arrays.asList(lowerText.split("ノ")));
        }

        if (apostropheSeparatedStrings.size() > 0) {
            apostropheSeparatedStrings.addAll(Arrays.asList(results));
            results = new String[apostropheSeparatedStrings.size()];

            int i = 0;
            for (String queryString : apostropheSeparatedStrings) {
                results[i] = queryString;
                i++;
            }
        }

        return results;
    }

    /**
     * Returns the stored number of the first entry in the PhoneLookup result map's iteration, or
     * an empty string when the number is blank or matches no contact; callers treat the empty
     * string as no match.
     */
    private String resolveNumber(final String phoneNumber) {
        ContentResolver contentResolver = mContext.getContentResolver();
        Map<String, PhoneNumberItem> callContactMap = new HashMap<String, PhoneNumberItem>();
        lookupPhoneNumber(
                contentResolver,
                phoneNumber,
                callContactMap);
        String resolvedPhone = "";
        if (callContactMap.isEmpty() == false) {
            Iterator<Map.Entry<String, PhoneNumberItem>> it = callContactMap.entrySet().iterator();
            if (it.hasNext()) {
                resolvedPhone = it.next().getValue().getNumber();
            }
        }
        return resolvedPhone;
    }

    /**
     * True when the text has any character outside the accepted set: code points up to '~'
     * (U+007E), '¥', '‾', the range U+00BF to U+00FF and the halfwidth range U+FF61 to U+FF9F.
     * Empty text returns false. composeDisplayName uses this to choose the space-separated order.
     */
    private boolean hasNonLatinText(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c <= '~' || c == '¥' || c == '‾') {
                continue;
            }
            if (('¿' <= c && c <= 'ÿ') || ('｡' <= c && c <= 'ﾟ')) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True when any character lies in U+0400 to U+04FF or U+0500 to U+052F; empty text returns
     * false.
     */
    private boolean hasCyrillic(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (('Ѐ' <= c && c <= 'ӿ') || ('Ԁ' <= c && c <= 'ԯ')) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps only the three call types queried in this class; any other type throws
     * IllegalArgumentException, which propagates out of queryCallLogs.
     */
    private CallLogEntry.CallType toCallType(int type) {

        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return CallLogEntry.CallType.INCOMING;
            case CallLog.Calls.OUTGOING_TYPE:
                return CallLogEntry.CallType.OUTGOING;
            case CallLog.Calls.MISSED_TYPE:
                return CallLogEntry.CallType.MISSED;
            default:
                throw new IllegalArgumentException("call log type is invalid");
        }
    }

    /**
     * Never returns null. A custom type uses the stored label when it is not blank and otherwise
     * the system label; types from TYPE_HOME through TYPE_MMS always use the system label from
     * Resources and ignore the stored one; every other type gets an empty string.
     */
    private String labelForType(int type, String label) {
        String result = "";

        if (type == CommonDataKinds.Phone.TYPE_CUSTOM) {
            if (!StringUtils.isBlank(label)) {
                result = label;
            } else {
                result = (String)
                    CommonDataKinds.Phone.getTypeLabel(
                        this.mContext.getResources(), type, "");
            }
        } else if (type >= CommonDataKinds.Phone.TYPE_HOME &&
                type <= CommonDataKinds.Phone.TYPE_MMS) {
            // Use the system label of the phone type
            result = (String)
                CommonDataKinds.Phone.getTypeLabel(this.mContext.getResources(), type, "");
        }

        return result;
    }

    /**
     * If either name is null, the provider display name is returned unchanged. Otherwise two names
     * without non-Latin text join with a space in parameter order, two names that both contain
     * Cyrillic join with a space in reverse order, and all other cases join in reverse order
     * without a space. bindName passes given then family, so "John", "Smith" gives "John Smith";
     * "Иван", "Иванов" gives "Иванов Иван"; "太郎", "山田" gives "山田太郎".
     */
    private String composeDisplayName(String familyName, String givenName, String displayName) {
        if (familyName == null) {
            return displayName;
        }
        if (givenName == null) {
            return displayName;
        }
        String newDisplayName = null;
        boolean fn_nonLatin = this.hasNonLatinText(familyName);
        boolean gn_nonLatin = this.hasNonLatinText(givenName);
        if (!fn_nonLatin && !gn_nonLatin) {
            // Latin names
            newDisplayName = familyName + " " + givenName;
        } else if (this.hasCyrillic(familyName) && this.hasCyrillic(givenName)) {
            newDisplayName = givenName + " " + familyName;
        } else {
            newDisplayName = givenName + familyName;
        }
        return newDisplayName;
    }

    /**
     * Order-sensitive: lists of different sizes never match, and equal-size lists must match
     * pairwise by index through samePhoneNumber; two empty lists match.
     */
    private boolean samePhoneNumbers(final List<PhoneNumberItem> phones1, final List<PhoneNumberItem> phones2) {
        int sz1 = phones1.size();
        int sz2 = phones2.size();
        if (sz1 != sz2) {
            return false;
        }

        boolean flg = true;
        for (int i = 0; i < phones1.size(); i++) {
            flg = this.samePhoneNumber(phones1.get(i), phones2.get(i));
            if (!flg) {
                break;
            }
        }

        return flg;
    }

    /**
     * Counts the 50 most recent outgoing calls per number. The key is the contact's stored number
     * when resolveNumber finds one, so raw numbers in different formats resolving to the same
     * stored number share a count; otherwise the raw call-log number is the key. Example: three
     * calls resolving to one stored number and one call to an unknown number give two keys with
     * counts 3 and 1. Each call costs one PhoneLookup query.
     */
    @Override
    public Map<String, Integer> getCallFrequencies() {
        final List<CallLogEntry> outgoingCallList = queryCallLogs(
                CallLog.Calls.TYPE + " = ?",
                new String[]{Integer.toString(CallLog.Calls.OUTGOING_TYPE)},
                50,
                0);

        Map<String, Integer> callCountMap = new HashMap<String, Integer>();
        for (final CallLogEntry callLog : outgoingCallList) {
            String key = this.resolveNumber(callLog.getPhoneNumber());
            if (key.isEmpty()) {
                key = callLog.getPhoneNumber();
            }
            if (!callCountMap.containsKey(key)) {
                callCountMap.put(key, 1);
            } else {
                callCountMap.put(key, callCountMap.get(key) + 1);
            }
        }

        return callCountMap;
    }

    /**
     * Queries the ids of starred contacts, then builds their items through getContactsById one id
     * at a time with no exclusions; order follows the provider's unsorted cursor, and a starred
     * contact without data rows contributes nothing.
     */
    public List<ContactItem> getStarredContacts() {
        List<ContactItem> result = Lists.newArrayList();
        final ContentResolver contentResolver = mContext.getContentResolver();
        Cursor c = contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.STARRED + "=1",
                null,
                null);
        if (c != null) {
            while (c.moveToNext()) {
                List<ContactItem> tmpList = this.getContactsById(
                        c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID)),
                        null);
                result.addAll(tmpList);
            }
            c.close();
        }
        return result;
    }

    /**
     * Missed calls only, limited and windowed by queryWindow as queryCallLogs applies them; a null
     * window throws NullPointerException.
     */
    @Override
    public List<ContactItem> getMissedCalls(QueryWindow queryWindow) {
        Preconditions.checkNotNull(queryWindow);
        return this.queryCallLogContacts(
                CallLog.Calls.TYPE + " = ?",
                new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE)},
                queryWindow.getLimit(),
                queryWindow.getTimeout());
    }

    /**
     * Loads the record for one contact id, at most one because loadContactData keys by id,
     * dropping it if its id is in filteredContactIds, then removes entries containsContact judges
     * duplicates of earlier ones.
     */
    @Override
    public List<ContactItem> getContactsById(Long contactId, final List<Long> filteredContactIds) {
        final List<ContactRecord> contacts = loadContactRecords(contactId, filteredContactIds);
        final List<ContactItem> items = toContactItems(contacts);
        final List<ContactItem> result = new ArrayList<ContactItem>();

        for (int i = 0; i < contacts.size(); ++i) {
            final ContactItem item = items.get(i);
            if (!containsContact(result, item)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * With overRide, candidates come from ContactCache, but only when the cache holds the input as
     * a display name; ranked results scoring 80 or more are reloaded from the provider, and if the
     * reload returns a different count the cache is reset and nothing is returned. Without
     * overRide, every contact having a phone or e-mail address is loaded and ranked. Non-empty
     * results are merged into the cache with the input, narrowed to phones whose labels match a
     * term, converted and de-duplicated keeping first occurrences.
     */
    @Override
    public List<ContactItem> searchContacts(
            String input,
            String mode,
            boolean overRide,
            final List<Long> filteredContactIds) {
        List<ContactItem> result = new ArrayList<ContactItem>();
        // The same terms drive both scoring in rankContacts and the label-based phone narrowing in
        // keepLabeledPhones.
        String[] searchTexts = this.splitSearchTerms(input);

        List<ContactRecord> loadedContacts;
        if (overRide) {
            loadedContacts = ContactCache.getContacts(mContext);
            // Without a cached display name equal to the input the candidate list is emptied, so
            // ranking finds nothing and neither the merge nor the reset below runs.
            if (!ContactCache.containsDispName(input)) {
                loadedContacts = new ArrayList<ContactRecord>();
            }
        } else {
            loadedContacts = this.loadCandidates(filteredContactIds);
        }

        List<ScoredContact> scoredContacts = this.toScoredContacts(loadedContacts);

        List<ContactRecord> candidates = this.rankContacts(scoredContacts, searchTexts, mode);
        List<ContactRecord> contacts = new ArrayList<ContactRecord>();
        if (overRide) {
            this.filterByScore(candidates, 80);
            contacts = this.expandToAllContacts(candidates);
            if (!(contacts.size() == candidates.size())) {
                ContactCache.reset(mContext);
                contacts = new ArrayList<ContactRecord>();
            }
        } else {
            contacts.addAll(candidates);
        }

        if (contacts.size() != 0) {
            ContactCache.mergeContacts(mContext, contacts, input);
            this.keepLabeledPhones(contacts, searchTexts);
            result = this.toContactItems(contacts);
        }

        List<ContactItem> finalList = new ArrayList<ContactItem>();

        for (int i = 0; i < result.size(); ++i) {
            final ContactItem item = result.get(i);
            if (!containsContact(finalList, item)) {
                finalList.add(item);
            }
        }

        return finalList;
    }

    /**
     * Missed and incoming calls; both types set the missed-call time on their items in
     * queryCallLogContacts.
     */
    @Override
    public List<ContactItem> getMissedAndIncomingCalls(QueryWindow queryWindow) {
        Preconditions.checkNotNull(queryWindow);
        return this.queryCallLogContacts(
                CallLog.Calls.TYPE + " = ? OR " + CallLog.Calls.TYPE + " = ?",
                new String[]{
                    Integer.toString(CallLog.Calls.MISSED_TYPE),
                    Integer.toString(CallLog.Calls.INCOMING_TYPE)},
                queryWindow.getLimit(),
                queryWindow.getTimeout());
    }

    /**
     * Queries data rows for one contact id and returns its record, or an empty list when the id
     * has no rows or is in filteredContactIds. Unlike loadContactRecordsAll, no call dates are
     * attached.
     */
    public List<ContactRecord> loadContactRecords(Long contactId, final List<Long> filteredContactIds) {
        final ContentResolver contentResolver = mContext.getContentResolver();
        final Map<String,ContactRecord> contactMap = new HashMap<String,ContactRecord>();
        final Map<String,ContactRecord> phoneMap = new HashMap<String,ContactRecord>();
        this.loadContactData(
                contentResolver,
                contactMap,
                phoneMap,
                Data.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)});

        final List<ContactRecord> result = new ArrayList<ContactRecord>();

        for (String key : contactMap.keySet()) {
            final ContactRecord contact = contactMap.get(key);
            if (filteredContactIds != null && filteredContactIds.contains(contact.getContactId())) {
                continue;
            } else {
                result.add(contact);
            }
        }

        return result;
    }

    /**
     * Outgoing calls only, so none of the returned items carries a missed-call time.
     */
    @Override
    public List<ContactItem> getOutgoingCalls(QueryWindow queryWindow) {
        Preconditions.checkNotNull(queryWindow);
        return this.queryCallLogContacts(
                CallLog.Calls.TYPE + " = ?",
                new String[]{Integer.toString(CallLog.Calls.OUTGOING_TYPE)},
                queryWindow.getLimit(),
                queryWindow.getTimeout());
    }

    /**
     * Looks the number up through PhoneLookup and returns one item per matching contact id, each a
     * clone of the first de-duplicated item for that id with its phone list replaced by the single
     * matched number; blank or unmatched numbers give an empty list. Order follows HashMap
     * iteration, and each match costs one more data query.
     */
    @Override
    public List<ContactItem> findContactsByPhoneNumber(final String number) {
        final ContentResolver contentResolver = mContext.getContentResolver();
        final Map<String,PhoneNumberItem> phoneMap = new HashMap<String,PhoneNumberItem>();

        this.lookupPhoneNumber(contentResolver, number, phoneMap);
        if (phoneMap.isEmpty()) {
            return new ArrayList<ContactItem>();
        }

        List<ContactItem> items = new ArrayList<ContactItem>();
        for (Map.Entry<String,PhoneNumberItem> entry : phoneMap.entrySet()) {
            List<ContactItem> foundItems = this.getContactsById(Long.valueOf(entry.getKey()), null);
            if (!foundItems.isEmpty()) {
                ContactItem foundItem = foundItems.get(0).clone();
                foundItem.setPhoneNumbers(Arrays.asList(entry.getValue()));
                items.add(foundItem);
            }
        }

        return items;
    }

    /**
     * All three call types, so items for incoming and missed calls carry a missed-call time while
     * outgoing ones do not.
     */
    @Override
    public List<ContactItem> getAllCalls(QueryWindow queryWindow) {
        Preconditions.checkNotNull(queryWindow);
        return this.queryCallLogContacts(
                CallLog.Calls.TYPE + " = ? OR " + CallLog.Calls.TYPE + " = ? OR " + CallLog.Calls.TYPE + " = ?",
                new String[]{
                    Integer.toString(CallLog.Calls.OUTGOING_TYPE),
                    Integer.toString(CallLog.Calls.INCOMING_TYPE),
                    Integer.toString(CallLog.Calls.MISSED_TYPE)},
                queryWindow.getLimit(),
                queryWindow.getTimeout());
    }

    /**
     * Keeps only contacts with at least one phone number or e-mail address, so name-only contacts
     * never reach ranking.
     */
    private List<ContactRecord> loadCandidates(final List<Long> filteredContactIds) {
        final List<ContactRecord> candidates = new ArrayList<ContactRecord>();
        final List<ContactRecord> contacts = this.loadContactRecordsAll(filteredContactIds);

        for (ContactRecord contact : contacts) {
            if (contact.countPhoneNumbers() > 0 ||
                    (contact.getMailAddressList() != null && contact.getMailAddressList().size() > 0)) {
                candidates.add(contact);
            }
        }

        return candidates;
    }
}
