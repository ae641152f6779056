/*
 * Describes one contact lookup: a command plus its key, given either as one string with an
 * optional attribute string or as a list of strings. Each public constructor fills every field,
 * leaving unused strings and the contact id null, the negative lists empty and the cache flag
 * false. The list getters therefore return non-null unless a setter or the list constructor stores
 * null. Contact id, cache flag and all three lists can be changed after construction through
 * setters.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

public class MessageContactReverseInvokerInput implements Transportable {

    private MessageContactReverseInvokerCommand mCommandType;
    private String mKeyString;
    private String mAttrString;

    private Long mContactId;
    private List<String> mKeyStringList;
    private List<Long> mNegativeContactIdList;
    private List<String> mNegativePhoneNumberList;

    /**
     * False from every public constructor; only setFlagCache changes it.
     */
    private boolean mFlagCache;

    /**
     * This private no-argument constructor leaves every field at its Java default, so the lists
     * are null here rather than empty.
     */
    @SuppressWarnings("unused")
    private MessageContactReverseInvokerInput() {
    }

    /**
     * Single-key form; gives the same result as the three-argument form called with a null
     * attribute string.
     */
    public MessageContactReverseInvokerInput(MessageContactReverseInvokerCommand commandType, String keyString) {
        mCommandType = commandType;
        mKeyString = keyString;
        mAttrString = null;
        mContactId = null;
        mKeyStringList = new ArrayList<String>();
        mNegativeContactIdList = new ArrayList<Long>();
        mNegativePhoneNumberList = new ArrayList<String>();
        mFlagCache = false;
    }

    public MessageContactReverseInvokerInput(MessageContactReverseInvokerCommand commandType,
                    String keyString, String attrString) {
        mCommandType = commandType;
        mKeyString = keyString;
        mAttrString = attrString;
        mContactId = null;
        mKeyStringList = new ArrayList<String>();
        mNegativeContactIdList = new ArrayList<Long>();
        mNegativePhoneNumberList = new ArrayList<String>();
        mFlagCache = false;
    }

    /**
     * List form: mKeyString is null and the given list is stored by reference, so passing null
     * makes getKeyStringList return null.
     */
    public MessageContactReverseInvokerInput(MessageContactReverseInvokerCommand commandType,
            List<String> keyStringList) {
        mCommandType = commandType;
        mKeyString = null;
        mAttrString = null;
        mContactId = null;
        mKeyStringList = keyStringList;
        mNegativeContactIdList = new ArrayList<Long>();
        mNegativePhoneNumberList = new ArrayList<String>();
        mFlagCache = false;
    }

    public String getAttrString() {
        return mAttrString;
    }

    public MessageContactReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public Long getContactId() {
        return mContactId;
    }

    public boolean getFlagCache() {
        return mFlagCache;
    }

    public String getKeyString() {
        return mKeyString;
    }

    public List<String> getKeyStringList() {
        return mKeyStringList;
    }

    public List<Long> getNegativeContactIdList() {
        return mNegativeContactIdList;
    }

    public List<String> getNegativePhoneNumberList() {
        return mNegativePhoneNumberList;
    }

    public void setContactId(Long contactId) {
        mContactId = contactId;
    }

    public void setFlagCache(boolean flagCache) {
        mFlagCache = flagCache;
    }

    public void setKeyStringList(List<String> keyStringList) {
        mKeyStringList = keyStringList;
    }

    public void setNegativeContactIdList(List<Long> negativeContactIdList) {
        mNegativeContactIdList = negativeContactIdList;
    }

    public void setNegativePhoneNumberList(List<String> negativePhoneNumberList) {
        mNegativePhoneNumberList = negativePhoneNumberList;
    }
}
