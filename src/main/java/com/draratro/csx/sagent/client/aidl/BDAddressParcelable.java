/*
 * Carries one Bluetooth address string across a Parcel. The only constructor is private, so
 * instances come from CREATOR, which reads the string back.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bluetooth device address parcelable.
 */
public final class BDAddressParcelable implements Parcelable {

    /**
     * Starts empty, but every instance is built from a Parcel, so readFromParcel always replaces
     * it.
     */
    private String address = "";

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(final Parcel in) {
        // Becomes null if a null string was written to the Parcel.
        address = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(address);
    }

    public static final Parcelable.Creator<BDAddressParcelable> CREATOR
    		= new Parcelable.Creator<BDAddressParcelable>() {

        @Override
        public BDAddressParcelable createFromParcel(final Parcel in) {
            return new BDAddressParcelable(in);
        }

        @Override
        public BDAddressParcelable[] newArray(final int size) {
            return new BDAddressParcelable[size];
        }
    };

    private BDAddressParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
