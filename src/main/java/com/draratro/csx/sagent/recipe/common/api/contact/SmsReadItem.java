/*
 * Holds one SMS message as a mutable value that can be cloned, serialized and sorted by date. The
 * constructor fills id, date, name, address, body and read flag. Display name, first name and last
 * name can be changed later through their setters. Sorting a list of these items with compareTo
 * puts older dates first.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * SMS message data.
 * 
 */
public final class SmsReadItem implements Transportable, Serializable, Cloneable, Comparable<SmsReadItem> {

    private int mId;

    private long mDate;

    private String mName;

    private String mFirstName;

    private String mLastName;

    private String mAddress;

    private String mBody;

    private boolean mIsRead;

    /**
     * First and last name are not parameters, so they stay null until setFirstName and setLastName
     * are called.
     */
    public SmsReadItem(final int id, final long date, final String name, final String address, final String body, final boolean isRead) {
        super();
        mId = id;
        mDate = date;
        mName = name;
        mAddress = address;
        mBody = body;
        mIsRead = isRead;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public SmsReadItem clone() {

        try {
            // The copy shares each String reference with this item. Strings cannot change, so only
            // later setter calls make the two differ.
            SmsReadItem copyItem = getClass().cast(super.clone());

            copyItem.mId = mId;
            copyItem.mDate = mDate;
            copyItem.mName = mName;
            copyItem.mFirstName = mFirstName;
            copyItem.mLastName = mLastName;
            copyItem.mAddress = mAddress;
            copyItem.mBody = mBody;
            copyItem.mIsRead = mIsRead;

            return copyItem;

        } catch (CloneNotSupportedException e) {
            // Shouldn't come here
            throw new RuntimeException(e);
        }
    }

    /**
     * Orders by date alone, oldest first: an item dated 100 compared with one dated 200 gives -1.
     * Equal dates give 0 whatever the other fields hold, and a null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(SmsReadItem another) {
        if (another.mDate < mDate) {
            return 1;
        } else if (mDate < another.mDate) {
            return -1;
        }
        return 0;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getBody() {
        return mBody;
    }

    public long getDate() {
        return mDate;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public int getId() {
        return mId;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getName() {
        return mName;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setFirstName(final String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(final String lastName) {
        mLastName = lastName;
    }

    public void setName(final String name) {
        mName = name;
    }

}
