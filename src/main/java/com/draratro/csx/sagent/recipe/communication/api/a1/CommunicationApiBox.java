package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.SmsReadItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recipe API Box class for communication.
 */
public class CommunicationApiBox implements Transportable, Cloneable {

    private CommunicationType mCommunicationType;
    private Boolean mIsEditable;
    private Boolean mIsWaitTime;
    private Long mCurrentTime;
    private List<ContactItem> mContactItems;
    private Integer mSelectedItemIndex;
    private String mMessageBody;
    private String[] mConfirmationItems;
    private List<SmsReadItem> mSmsReadItems;
    private ContactItem mMissedCallItem;

    /**
     * Constructs a new {@code CommunicationApiBox} object with specified arguments.
     * 
     * @param isEditable A value to indicate if the contents are editable.
     * @param communicationType See {@link CommunicationType}.
     */
    public CommunicationApiBox(boolean isEditable, CommunicationType communicationType) {
        // Lists start empty rather than null so callers can add items without a null check; the
        // setters can still put null back.
        mIsEditable = isEditable;
        mCommunicationType = communicationType;
        mContactItems = new ArrayList<ContactItem>();
        mSmsReadItems = new ArrayList<SmsReadItem>();
    }

    /**
     * Returns the communication type. See {@link CommunicationType}.
     * 
     * @return The communication type.
     */
    public CommunicationType getCommunicationType() {
        return mCommunicationType;
    }

    /**
     * Returns confirmation items.
     * 
     * @return A copy of the array of confirmation items. Returns {@code null} if no
     *         confirmation items are set.
     */
    public String[] getConfirmationItems() {
        if (mConfirmationItems != null) {
            // A copy is returned so callers cannot change the stored items through the returned
            // array.
            return Arrays.copyOf(mConfirmationItems, mConfirmationItems.length);
        } else {
            return null;
        }
    }

    /**
     * Returns a list of {@code ContactItem}.
     * 
     * @return A list of {@code ContactItem}.
     */
    public List<ContactItem> getContactItems() {
        return mContactItems;
    }

    /**
     * Returns the current time.
     * 
     * @return A value that represents the current time.
     */
    public Long getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Returns the body of the message.
     * 
     * @return A string that represents the body of the message.
     */
    public String getMessageBody() {
        return mMessageBody;
    }

    public ContactItem getMissedCallItem() {
        return mMissedCallItem;
    }

    /**
     * Returns the index of selected {@code ContactItem} from a list of items.
     * 
     * @return An integer value represents the index of a selected item from a list of {@code
     *         ContactItem}.
     */
    public Integer getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    /**
     * Returns a list of {@code SmsReadItem}.
     * 
     * @return A list of {@code SmsReadItem}.
     */
    public List<SmsReadItem> getSmsReadItems() {
        return mSmsReadItems;
    }

    /**
     * Returns a boolean value to indicate whether this {@code CommunicationApiBox} is editable.
     * 
     * @return {@code true} if this {@code CommunicationApiBox} is editable otherwise returns {@code
     *         false}.
     */
    public boolean isEditable() {
        // Unboxes mIsEditable; the constructor always sets it from a primitive, so it is never
        // null here.
        return mIsEditable;
    }

    /**
     * Returns the wait time flag.
     * 
     * @return {@code true} if the wait time flag is set to {@code true}, otherwise {@code false}
     *         (also when it is not set).
     */
    public boolean isWaitTime() {
        // An unset flag reads as false rather than throwing on unboxing.
        if (mIsWaitTime == null) {
            return false;
        } else {
            return mIsWaitTime;
        }
    }

    /**
     * Sets confirmation items.
     * 
     * @param value A string of confirm items joined by {@code ;}.
     */
    public void setConfirmationItems(String value) {
        // A null value leaves any earlier items in place rather than clearing them. For example
        // "yes;no" becomes {"yes", "no"}, and trailing empty pieces are dropped by split, so
        // "yes;;" also becomes {"yes"}.
        if (value != null) {
            mConfirmationItems = value.split(";");
        }
    }

    /**
     * Sets a list of {@code ContactItem}.
     * 
     * @param contactItems A list of {@code ContactItem}.
     */
    public void setContactItems(List<ContactItem> contactItems) {
        // The list is kept by reference, not copied, so later changes by the caller show through
        // this box.
        this.mContactItems = contactItems;
    }

    /**
     * Sets the current time.
     * 
     * @param currentTime Current time.
     */
    public void setCurrentTime(Long currentTime) {
        this.mCurrentTime = currentTime;
    }

    /**
     * Sets body of the message.
     * 
     * @param messageBody A string that represents body of the message.
     */
    public void setMessageBody(String messageBody) {
        this.mMessageBody = messageBody;
    }

    public void setMissedCallItem(ContactItem missedCallItem) {
        this.mMissedCallItem = missedCallItem;
    }

    /**
     * Sets a list of {@code SmsReadItem}.
     * 
     * @param smsReadItems A list of {@code SmsReadItem}.
     */
    public void setReadItems(List<SmsReadItem> smsReadItems) {
        // Kept by reference like setContactItems; passing null makes getSmsReadItems return null.
        this.mSmsReadItems = smsReadItems;
    }

    /**
     * Sets the index of selected {@code ContactItem} from a list of items.
     * 
     * @param index An integer value represents the index of a selected item from a list of {@code
     *            ContactItem}.
     */
    public void setSelectedItemIndex(Integer index) {
        this.mSelectedItemIndex = index;
    }

    /**
     * Sets the wait time flag.
     * 
     * @param isWaitTime The wait time flag.
     */
    public void setWaitTime(Boolean isWaitTime) {
        this.mIsWaitTime = isWaitTime;
    }

    @Override
    public CommunicationApiBox clone() {
        try {
            // super.clone() copies every field shallowly; the assignments below restate the shared
            // ones and replace the lists.
            CommunicationApiBox ret = (CommunicationApiBox) getClass().cast(super.clone());
            ret.mIsEditable = mIsEditable;
            ret.mIsWaitTime = mIsWaitTime;
            ret.mCurrentTime = mCurrentTime;
            ret.mCommunicationType = mCommunicationType;
            // The array is shared with the original, which is fine because getConfirmationItems
            // only hands out copies and setConfirmationItems replaces the array rather than
            // writing into it.
            ret.mConfirmationItems = mConfirmationItems;
            ret.mSelectedItemIndex = mSelectedItemIndex;
            // Each list is rebuilt with cloned elements so editing the copy's items does not
            // affect the original; a null list stays null. mMissedCallItem and mMessageBody keep
            // the shallow copy from super.clone(), so the missed call item is shared.
            ret.mContactItems =
                    (mContactItems != null) ? new ArrayList<ContactItem>() : null;
            if (mContactItems != null) {
                for (ContactItem item : mContactItems) {
                    ret.mContactItems.add(item.clone());
                }
            }
            ret.mSmsReadItems =
                    (mSmsReadItems != null) ? new ArrayList<SmsReadItem>() : null;
            if (mSmsReadItems != null) {
                for (SmsReadItem item : mSmsReadItems) {
                    ret.mSmsReadItems.add(item.clone());
                }
            }
            return ret;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while this class implements Cloneable; it is wrapped so clone()
            // declares no checked exception.
            throw new RuntimeException(e);
        }
    }
}
