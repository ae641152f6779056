/*
 * Holds one phone number with a numeric type and a label. There are no setters, so the values are
 * fixed at construction, and ContactItem.clone copies entries through the copy constructor.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public class PhoneNumberItem implements Transportable, Serializable, Cloneable {

    private String mNumber;

    private int mType;

    private String mLabel;

    public PhoneNumberItem(final PhoneNumberItem phonenumber) {
        // Copies the three fields directly; a null argument throws NullPointerException.
        mNumber = phonenumber.mNumber;
        mType = phonenumber.mType;
        mLabel = phonenumber.mLabel;

    }

    /**
     * This number-only form sets the type to 0 and the label to an empty string, not null.
     */
    public PhoneNumberItem(final String number) {
        mNumber = number;
        mType = 0;
        mLabel = "";
    }

    public PhoneNumberItem(final String number, final int type, final String label) {
        mNumber = number;
        mType = type;
        mLabel = label;
    }

    @Override
    public PhoneNumberItem clone() {
        try {
            // super.clone already copies all three fields. The lines below give the clone its own
            // String objects with equal contents and keep a null as null.
            PhoneNumberItem clone = (PhoneNumberItem) super.clone();

            clone.mNumber = mNumber != null ? new String(mNumber) : null;
            clone.mLabel = mLabel != null ? new String(mLabel) : null;
            clone.mType = this.mType;

            return clone;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public String getLabel() {
        return mLabel;
    }

    public String getNumber() {
        return mNumber;
    }

    public int getType() {
        return mType;
    }
}
