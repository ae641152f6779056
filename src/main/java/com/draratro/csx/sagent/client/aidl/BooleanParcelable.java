/*
 * Carries one boolean across a Parcel as an int, 1 for true and 0 for false, set through setValue.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Boolean parcelable.
 */
public final class BooleanParcelable implements Parcelable {

    /**
     * Defaults to 0, which means false. readFromParcel stores whatever int the Parcel holds, so a
     * value other than 0 or 1 can appear.
     */
    private int value;

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(final Parcel in) {
        value = in.readInt();
    }

    public void setValue(final boolean value) {
        this.value = value ? 1 : 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(value);
    }

    public static final Parcelable.Creator<BooleanParcelable> CREATOR
    		= new Parcelable.Creator<BooleanParcelable>() {

        @Override
        public BooleanParcelable createFromParcel(final Parcel in) {
            return new BooleanParcelable(in);
        }

        @Override
        public BooleanParcelable[] newArray(final int size) {
            return new BooleanParcelable[size];
        }
    };

    public BooleanParcelable() {
    }

    private BooleanParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
