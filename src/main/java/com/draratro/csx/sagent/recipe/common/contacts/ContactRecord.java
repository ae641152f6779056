/*
 * Holds one contact's data: a numeric contact id, display and name fields, a score, sort and group
 * keys, and eleven lists of details such as phone numbers, mail addresses, relations,
 * organizations, postal addresses, birthdays and call dates. Each list field starts as an empty
 * ArrayList, and each add method re-creates its list if it is null before appending. The getters
 * hand out the live lists, so changes made through them change the record. clone delegates to
 * deepCopy, which gives the copy new lists for all eleven fields.
 */
package com.draratro.csx.sagent.recipe.common.contacts;

import com.draratro.csx.sagent.recipe.common.api.contact.OrganizationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.api.contact.RelationItem;
import com.draratro.csx.sagent.recipe.common.api.contact.StructuredPostalItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactRecord  implements Serializable, Cloneable  {

    private String phoneticSortKey;

    private String secondarySortKey;

    private String groupKey;

    /**
     * ContactCache.mergeContacts keys records by this id, so two records sharing an id count as
     * one contact there, and the one put later replaces the other.
     */
    private long mContactId;

    /**
     * 表示名
     */
    private String mDispName;

    private String mNamaeDisp;

    private String mNamaeFurigana;

    /**
     * All list fields are initialized here. The null checks in the add methods, deepCopy,
     * clearPhoneNumbers and countPhoneNumbers cover the case where a list is null anyway.
     */
    private List<String> mNickNames = new ArrayList<String>();

    private List<PhoneNumberItem> mPhoneNumbers = new ArrayList<PhoneNumberItem>();

    private List<RelationItem> mRelation = new ArrayList<RelationItem>();

    private List<String> mMailAddressList = new ArrayList<String>();

    private int mScore;

    private String mSeiDisp;

    private String mSeiFurigana;

    private  List<OrganizationItem> organizations = new ArrayList<OrganizationItem>();

    private  List<StructuredPostalItem> postalAddresses = new ArrayList<StructuredPostalItem>();

    private  List<String> imAddresses = new ArrayList<String>();

    private  List<Date> birthdays = new ArrayList<Date>();

    private  List<String> urls = new ArrayList<String>();

    /** 発信日時(新しい順) */
    private List<Date> mCallDates = new ArrayList<Date>();

    /** 所属グループ名 */
    private List<String> mGroupNames = new ArrayList<String>();

    private String mNote;

    private String mMiddleName;

    private String mPrefix;

    private String mSuffix;

    /**
     * @return the imAddresses
     */
    public List<String> getImAddresses() {
        // Returns the list itself, as the other list getters do, so adding to or clearing it
        // changes this record directly.
        return imAddresses;
    }

    /**
     * @return the birthdays
     */
    public List<Date> getBirthdays() {
        return birthdays;
    }

    /**
     * @return the organizations
     */
    public List<OrganizationItem> getOrganizations() {
        return organizations;
    }

    /**
     * @return the postalAddresses
     */
    public List<StructuredPostalItem> getPostalAddresses() {
        return postalAddresses;
    }

    /**
     * @return the urls
     */
    public List<String> getUrls() {
        return urls;
    }

    /**
     * @return the groupKey
     */
    public String getGroupKey() {
        return groupKey;
    }

    /**
     * Works in two steps. Object.clone first copies every field, which leaves the copy sharing
     * each list with this record. Then each of the eleven list fields is replaced by a new
     * ArrayList of per-element copies. A null list here becomes an empty list in the copy, so the
     * copy's lists are never null.
     */
    public ContactRecord deepCopy() {
        try {

            // getClass().cast keeps the runtime type, so a subclass instance yields a copy of that
            // subclass.
            @SuppressWarnings("unchecked")
            final ContactRecord copy = this.getClass().cast(super.clone());

            // フィールドで参照型のもの RelationItemのリスト

            List<RelationItem> mRelationObj = new ArrayList<RelationItem>();
            // Null elements are dropped rather than copied, so the copy can be shorter. For
            // example, a list [a, null, b] gives a copied list of two RelationItem objects made
            // with the copy constructor. Every list except birthdays follows this rule.
            if (mRelation != null) {
                for (RelationItem item : mRelation) {
                    if (item != null) {
                        mRelationObj.add(new RelationItem(item));
                    }
                }
            }
            copy.mRelation = mRelationObj;

            // String型のリスト

            List<String> imAddressesObj = new ArrayList<String>();
            if (imAddresses != null) {
                for (String item : imAddresses) {
                    if (item != null) {
                        // new String(item) makes a separate String object with the same
                        // characters; only reference identity differs from the original.
                        imAddressesObj.add(new String(item));
                    }

                }
            }
            copy.imAddresses = imAddressesObj;
            // Date型のリスト

            List<Date> birthdaysObj = new ArrayList<Date>();
            if (birthdays != null) {
                // Elements are cloned without a null check, so a null birthday, which addBirthday
                // accepts, makes item.clone() throw NullPointerException out of deepCopy.
                for (Date item : birthdays) {
                    birthdaysObj.add((Date) item.clone());
                }
            }
            copy.birthdays = birthdaysObj;

            // PhoneNumberItemのリスト
            List<PhoneNumberItem> mPhoneNumbersObj = new ArrayList<PhoneNumberItem>();
            if (mPhoneNumbers != null) {
                for (PhoneNumberItem item : mPhoneNumbers) {
                    if (item != null) {
                        // PhoneNumberItem, OrganizationItem and StructuredPostalItem elements go
                        // through their own copy constructors, so how deep those copies go is up
                        // to those classes.
                        mPhoneNumbersObj.add(new PhoneNumberItem(item));
                    }

                }
            }
            copy.mPhoneNumbers = mPhoneNumbersObj;

            List<String> mMailAddressListObj = new ArrayList<String>();
            if (mMailAddressList != null) {
                for (String item : mMailAddressList) {
                    if (item != null) {
                        mMailAddressListObj.add(new String(item));
                    }

                }
            }
            copy.mMailAddressList = mMailAddressListObj;


            List<OrganizationItem> organizationsObj = new ArrayList<OrganizationItem>();
            if (organizations != null) {
                for (OrganizationItem item : organizations) {
                    if (item != null) {
                        organizationsObj.add(new OrganizationItem(item));
                    }

                }
            }
            copy.organizations = organizationsObj;

            List<StructuredPostalItem> postalAddressesObj = new ArrayList<StructuredPostalItem>();
            if (postalAddresses != null) {
                for (StructuredPostalItem item : postalAddresses) {
                    if (item != null) {
                        postalAddressesObj.add(new StructuredPostalItem(item));
                    }

                }
            }
            copy.postalAddresses = postalAddressesObj;

            List<String> mNickNamesObj = new ArrayList<String>();
            if (mNickNames != null) {
                for (String item : mNickNames) {
                    if (item != null) {
                        mNickNamesObj.add(new String(item));

                    }

                }
            }
            copy.mNickNames = mNickNamesObj;

            List<String> urlsObj = new ArrayList<String>();
            if (urls != null) {
                for (String item : urls) {
                    if (item != null) {
                        urlsObj.add(new String(item));

                    }

                }
            }
            copy.urls = urlsObj;

            List<Date> mCallDatesObj = new ArrayList<Date>();
            if (mCallDates != null) {
                for (Date item : mCallDates) {
                    if (item != null) {
                        // Date is mutable, so cloning each one keeps a setTime on a copied date
                        // from changing this record's dates.
                        mCallDatesObj.add((Date) item.clone());
                    }
                }
            }
            copy.mCallDates = mCallDatesObj;

            List<String> mGroupNamesObj = new ArrayList<String>();
            if (mGroupNames != null) {
                for (String item : mGroupNames) {
                    if (item != null) {
                        mGroupNamesObj.add(new String(item));
                    }
                }
            }
            copy.mGroupNames = mGroupNamesObj;

            return copy;

        } catch (final CloneNotSupportedException e) {
            // This should never happen
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends without checking for null or duplicate values. Every add method in this class
     * follows this same pattern.
     */
    public void addOrganization(OrganizationItem organization) {
        if (null == organizations) {
            organizations = new ArrayList<OrganizationItem>();
        }
        organizations.add(organization);
    }

    public void addPostalAddress(StructuredPostalItem address) {
        if (null == postalAddresses) {
            postalAddresses = new ArrayList<StructuredPostalItem>();
        }
        postalAddresses.add(address);
    }

    public void addBirthday(Date birthday) {
        if (null == birthdays) {
            birthdays = new ArrayList<Date>();
        }
        birthdays.add(birthday);
    }

    public void addMailAddress(String mailAddress) {
        if (null == mMailAddressList) {
            mMailAddressList = new ArrayList<String>();
        }
        mMailAddressList.add(mailAddress);
    }

    public void addNickName(String nickName) {
        if (null == mNickNames) {
            mNickNames = new ArrayList<String>();
        }
        mNickNames.add(nickName);
    }

    public void addPhoneNumber(PhoneNumberItem number) {
        if (null == mPhoneNumbers) {
            mPhoneNumbers = new ArrayList<PhoneNumberItem>();
        }
        mPhoneNumbers.add(number);
    }

    public void addRelation(RelationItem relation) {
        if (null == mRelation) {
            mRelation = new ArrayList<RelationItem>();
        }
        mRelation.add(relation);
    }

    /**
     * Clears the list in place, so a list fetched earlier through getPhoneNumbers also becomes
     * empty. Afterwards mPhoneNumbers is always a non-null empty list.
     */
    public void clearPhoneNumbers() {
        if (null == mPhoneNumbers) {
            mPhoneNumbers = new ArrayList<PhoneNumberItem>();
        } else {
            mPhoneNumbers.clear();
        }

    }

    /**
     * Always returns a deep copy and never throws CloneNotSupportedException. The return type is
     * Object, so callers must cast it.
     */
    @Override
    public Object clone() {
        return deepCopy();
    }

    /**
     * Unlike getPhoneNumbers().size(), this returns 0 for a null list instead of throwing.
     */
    public int countPhoneNumbers() {
        if(mPhoneNumbers == null) {
            return 0;
        }
        return mPhoneNumbers.size();
    }


    public void addImAddress(String imAddress) {
        if (null == imAddresses) {
            imAddresses = new ArrayList<String>();
        }
        imAddresses.add(imAddress);

    }

    public void addUrl(String website) {
        if (null == urls) {
            urls = new ArrayList<String>();
        }
        urls.add(website);
    }

    /**
     * @param phoneticSortKey
     *            the phoneticSortKey to set
     */
    public void setPhoneticSortKey(String phoneticSortKey) {
        this.phoneticSortKey = phoneticSortKey;
    }

    /**
     * @param secondarySortKey
     *            the secondarySortKey to set
     */
    public void setSecondarySortKey(String secondarySortKey) {
        this.secondarySortKey = secondarySortKey;
    }

    /**
     * @param groupKey
     *            the groupKey to set
     */
    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public long getContactId() {
        return mContactId;
    }

    public String getDispName() {
        return mDispName;
    }

    public List<String> getMailAddressList() {
        return mMailAddressList;
    }

    public String getNamaeDisp() {
        return mNamaeDisp;
    }

    public String getNamaeFurigana() {
        return mNamaeFurigana;
    }

    public List<String> getNickNames() {
        return mNickNames;
    }

    public List<PhoneNumberItem> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    /**
     * @return the relation
     */
    public List<RelationItem> getRelation() {
        return mRelation;
    }

    public int getScore() {
        return mScore;
    }

    public String getSeiDisp() {
        return mSeiDisp;
    }

    public String getSeiFurigana() {
        return mSeiFurigana;
    }

    public void setContactId(long mContactId) {
        this.mContactId = mContactId;
    }

    public void setDispName(String mDispName) {
        this.mDispName = mDispName;
    }

    public void setNamaeDisp(String mNamaeDisp) {
        this.mNamaeDisp = mNamaeDisp;
    }

    public void setNamaeFurigana(String mNamaeFurigana) {
        this.mNamaeFurigana = mNamaeFurigana;
    }

    public void setScore(int mScore) {
        this.mScore = mScore;
    }

    public void setSeiDisp(String mSeiDisp) {
        this.mSeiDisp = mSeiDisp;
    }

    public void setSeiFurigana(String mSeiFurigana) {
        this.mSeiFurigana = mSeiFurigana;
    }

    /**
     * @return the dates of the outgoing calls to this contact, in the order they were added
     */
    public List<Date> getCallDates() {
        return mCallDates;
    }

    /**
     * Appends at the end without sorting, so the list keeps the order in which this method was
     * called.
     */
    public void addCallDate(Date callDate) {
        if (null == mCallDates) {
            mCallDates = new ArrayList<Date>();
        }
        mCallDates.add(callDate);
    }

    public void addGroupName(String groupName) {
        if (null == mGroupNames) {
            mGroupNames = new ArrayList<String>();
        }
        mGroupNames.add(groupName);
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public void setMiddleName(String middleName) {
        this.mMiddleName = middleName;
    }

    public void setPrefix(String prefix) {
        this.mPrefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.mSuffix = suffix;
    }

}
