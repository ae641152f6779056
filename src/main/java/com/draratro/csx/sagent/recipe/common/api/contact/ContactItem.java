/*
 * Holds one address-book contact: its id, display and reading names, account name, missed call
 * time, score, and lists of mail addresses, phone numbers, relations and nicknames. The
 * constructor and most setters store the given list references, the add methods create a list on
 * first use, and the getters hand back the live lists, so callers share state with the item.
 * Equality and hashing depend on the contact id alone. clone builds a separate copy whose lists
 * are new, never null and free of null elements, copying phone and relation entries through their
 * copy constructors.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public class ContactItem implements Transportable, Cloneable {

    private long mContactId;

    private String mDispName;
    private String mSeiDisp;
    private String mNamaeDisp;
    private String mSeiFurigana;
    private String mNamaeFurigana;
    /**
     * Not set by the constructor; it stays null until setAccountName is called.
     */
    private String mAcccountName;

    /** 着信時間 */
    private long mMissedCallTime;

    private List<String> mMailAddressList;

    private List<PhoneNumberItem> mPhoneNumbers;

    private List<RelationItem> mRelation;

    private List<String> mNickNames;

    /**
     * Stored and returned as given. Nothing in this class uses it for ordering or equality.
     */
    private int mScore;

    /**
     * Construct complete instance
     *
     * @param contactId
     * @param dispName
     * @param seiDisp
     * @param namaeDisp
     * @param seiFurigana
     * @param namaeFurigana
     * @param mailAddressList
     * @param phoneNumbers
     * @param relation
     * @param nickNames
     * @param score
     */
    public ContactItem(final long contactId, final String dispName,
            final String seiDisp, final String namaeDisp, final String seiFurigana,
            final String namaeFurigana, final List<String> mailAddressList,
            final List<PhoneNumberItem> phoneNumbers, final List<RelationItem> relation,
            final List<String> nickNames, final int score) {
        mContactId = contactId;
        mDispName = dispName;
        mSeiDisp = seiDisp;
        mNamaeDisp = namaeDisp;
        mSeiFurigana = seiFurigana;
        mNamaeFurigana = namaeFurigana;
        // The four lists are stored as passed, not copied, and may be null. A later change through
        // either reference shows up both in the caller's list and in this item.
        mMailAddressList = mailAddressList;
        mPhoneNumbers = phoneNumbers;
        mRelation = relation;
        mNickNames = nickNames;
        mScore = score;
    }

    /**
     *
     * ADD EMAIL ADDRESS TO CONTACT INFORMATION
     *
     * @param mailAddress EMAIL ADDRESS
     */
    public void addMailAddress(final String mailAddress) {
        // Creates the list on first use, so an item built with a null list can still take
        // additions. The other add methods follow the same pattern.
        if (mMailAddressList == null) {
            mMailAddressList = new ArrayList<String>();
        }
        mMailAddressList.add(mailAddress);
    }

    public void addNickName(final String nickname) {
        if (mNickNames == null) {
            mNickNames = new ArrayList<String>();
        }
        mNickNames.add(nickname);
    }

    public void addPhoneNumber(final PhoneNumberItem phoneNumber) {
        if (mPhoneNumbers == null) {
            mPhoneNumbers = new ArrayList<PhoneNumberItem>();
        }
        mPhoneNumbers.add(phoneNumber);
    }

    /**
     * ADD INFORMATION OF RELATION STATUS WITH AN INDIVIDUAL(CONTACT)
     *
     *
     * @param relation INFORMATION OF RELATION STATUS WITH AN INDIVIDUAL(CONTACT)
     */
    public void addRelation(final RelationItem relation) {
        if (mRelation == null) {
            mRelation = new ArrayList<RelationItem>();
        }
        mRelation.add(relation);
    }

    /**
     * Afterwards the phone list is always empty and non-null. A missing list is replaced, while an
     * existing list is cleared in place, which also empties it for any caller that shares it.
     */
    public void clearPhoneNumbers() {
        if (mPhoneNumbers == null) {
            mPhoneNumbers = new ArrayList<PhoneNumberItem>();
            return;
        }
        mPhoneNumbers.clear();
    }

    @Override
    public ContactItem clone() {
        try {
            // getClass().cast keeps the runtime type for subclasses. super.clone already copies
            // every field, so the steps below only replace the shared references with new strings
            // and new lists.
            ContactItem clone = getClass().cast(super.clone());

            clone.mDispName = mDispName != null ? new String(mDispName) : null;
            clone.mSeiDisp = mSeiDisp != null ? new String(mSeiDisp) : null;
            clone.mNamaeDisp = mNamaeDisp != null ? new String(mNamaeDisp) : null;
            clone.mSeiFurigana = mSeiFurigana != null ? new String(mSeiFurigana) : null;
            clone.mNamaeFurigana = mNamaeFurigana != null ? new String(mNamaeFurigana) : null;
            clone.mAcccountName = mAcccountName != null ? new String(mAcccountName) : null;
            clone.mContactId = this.mContactId;
            clone.mScore = this.mScore;
            clone.mMissedCallTime = this.mMissedCallTime;
            // Null entries are dropped and a null list becomes an empty one; for example, [r1,
            // null] clones to a new list holding a single copy of r1. The phone, mail and nickname
            // lists below are handled the same way.
            List<RelationItem> itemrela = new ArrayList<RelationItem>();
            if (mRelation != null) {
                for (RelationItem relationItem : mRelation) {
                    if (relationItem != null) {
                        itemrela.add(new RelationItem(relationItem));
                    }
                }
            }
            clone.mRelation = itemrela;
            List<PhoneNumberItem> phone = new ArrayList<PhoneNumberItem>();
            if (mPhoneNumbers != null) {
                for (PhoneNumberItem Phone : mPhoneNumbers) {
                    if (Phone != null) {
                        // PhoneNumberItem's copy constructor copies number, type and label, so the
                        // clone's entries are separate objects with the same values.
                        phone.add(new PhoneNumberItem(Phone));
                    }
                }
            }
            clone.mPhoneNumbers = phone;
            List<String> address = new ArrayList<String>();
            if (mMailAddressList != null) {
                for (String mailAddress : mMailAddressList) {
                    if (mailAddress != null) {
                        address.add(new String(mailAddress));
                    }
                }
            }
            clone.mMailAddressList = address;
            List<String> clonename = new ArrayList<String>();
            if (mNickNames != null) {
                for (String nickNames : mNickNames) {
                    if (nickNames != null) {
                        clonename.add(new String(nickNames));
                    }
                }
            }
            clone.mNickNames = clonename;

            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot normally happen because the class implements Cloneable. It is rethrown
            // unchecked so that clone needs no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     *
     *
     * @return 電話番号を集合でどれくらいもっているか
     */
    public int countPhoneNumbers() {
        // Treats a missing list as zero numbers instead of throwing.
        return (mPhoneNumbers != null) ? mPhoneNumbers.size() : 0;
    }

    @Override
    public boolean equals(Object o) {
        // Returns false for null or for an object of another type.
        if (!(o instanceof ContactItem)) {
            return false;
        }
        // Only the contact id is compared, so two items with different names or numbers but the
        // same id are equal. This decides the results of contains and remove on collections of
        // contacts.
        return mContactId == ((ContactItem) o).getContactId();
    }

    /**
     *
     * @return ACCOUNT INFORMATION
     */
    public String getAccountName() {
        return mAcccountName;
    }

    /**
     * ANY ID IS ALLOCATED TO CONTACTS
     *
     * @return ANY ID IS ALLOCATED TO CONTACTS
     */
    public long getContactId() {
        return mContactId;
    }

    /**
     *
     * @return NAME
     */
    public String getDispName() {
        return mDispName;
    }

    /**
     *
     * @return EMAIL ADDRESS
     */
    public List<String> getMailAddressList() {
        // Returns the internal list itself, possibly null, so changes made by the caller change
        // this item. The other list getters behave the same way.
        return mMailAddressList;
    }

    public long getMissedCallTime() {
        return mMissedCallTime;
    }

    /**
     *
     * @return NAME
     */
    public String getNamaeDisp() {
        return mNamaeDisp;
    }

    /**
     *
     * @return NAME
     */
    public String getNamaeFurigana() {
        return mNamaeFurigana;
    }

    /**
     *
     * @return NICK NAME
     */
    public List<String> getNickNames() {
        return mNickNames;
    }

    /**
     * TELEPHONE NUMBER COLLECTION:DIFFERENT TYPE IS PUT TOGETHER
     *
     * @return TELEPHONE NUMBER COLLECTION:DIFFERENT TYPE IS PUT TOGETHER
     */
    public List<PhoneNumberItem> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    /**
     * GET INFORMATION OF RELATION STATUS WITH AN INDIVIDUAL(CONTACT)
     *
     * @return INFORMATION OF RELATION STATUS WITH AN INDIVIDUAL(CONTACT)
     */
    public List<RelationItem> getRelation() {
        return mRelation;
    }

    public int getScore() {
        return mScore;
    }

    /**
     *
     * @return NAME
     */
    public String getSeiDisp() {
        return mSeiDisp;
    }

    /**
     *
     * @return NAME
     */
    public String getSeiFurigana() {
        return mSeiFurigana;
    }

    @Override
    public int hashCode() {
        // Uses only the id, which matches equals. The product is computed as a long and then cut
        // to its low 32 bits: id 2 gives 62, while id 4294967296 gives 0.
        return (int) (31L * mContactId);
    }

    /**
     *
     * @param mAcccountName ACCOUNT INFORMATION
     */
    public void setAccountName(final String mAcccountName) {
        this.mAcccountName = mAcccountName;
    }

    /**
     * ANY ID IS ALLOCATED TO CONTACTS
     *
     * @param mContactId ANY ID IS ALLOCATED TO CONTACTS
     */
    public void setContactId(final long mContactId) {
        // Changing the id changes equals and hashCode, so do not change it while the item sits in
        // a hash-based set or map.
        this.mContactId = mContactId;
    }

    /**
     *
     * @param dispName NAME
     */
    public void setDispName(final String dispName) {
        mDispName = dispName;
    }

    /**
     *
     * @param mailAddressList EMAIL ADDRESS
     */
    public void setMailAddressList(final List<String> mailAddressList) {
        mMailAddressList = mailAddressList;
    }

    public void setMissedCallTime(final long missedCallTime) {
        mMissedCallTime = missedCallTime;
    }

    /**
     *
     * @param namaeDisp NAME
     */
    public void setNamaeDisp(final String namaeDisp) {
        mNamaeDisp = namaeDisp;
    }

    /**
     *
     * @param namaeFurigana NAME
     */
    public void setNamaeFurigana(final String namaeFurigana) {
        mNamaeFurigana = namaeFurigana;
    }

    /**
     * NICK NAME
     *
     * @param nickNames NICK NAME
     */
    public void setNickNames(final List<String> nickNames) {
        mNickNames = nickNames;
    }

    public void setPhoneNumbers(final List<PhoneNumberItem> phoneNumbers) {
        // Unlike the other list setters, this copies the argument, so later changes to the
        // caller's list do not reach this item. A null argument makes the ArrayList constructor
        // throw NullPointerException.
        mPhoneNumbers = new ArrayList<PhoneNumberItem>(phoneNumbers);
    }

    public void setRelation(final List<RelationItem> relation) {
        mRelation = relation;
    }

    public void setScore(final int score) {
        mScore = score;
    }

    /**
     *
     * @param seiDisp NAME
     */
    public void setSeiDisp(final String seiDisp) {
        mSeiDisp = seiDisp;
    }

    /**
     *
     * @param seiFurigana NAME
     */
    public void setSeiFurigana(final String seiFurigana) {
        mSeiFurigana = seiFurigana;
    }

}
