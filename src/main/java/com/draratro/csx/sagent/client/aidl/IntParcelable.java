/*
 * Carries one int across a binder call; callers set it with setValue before sending, and the
 * receiving side rebuilds it through the Creator, which reads the single int that writeToParcel
 * wrote.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntParcelable implements Parcelable {

    private int mValue;

    public IntParcelable() {

    }

    private IntParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<IntParcelable> CREATOR = new Parcelable.Creator<IntParcelable>() {

        public IntParcelable createFromParcel(Parcel source) {
            return new IntParcelable(source);
        }

        public IntParcelable[] newArray(int size) {
            return new IntParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The only way to change the value apart from reading a parcel; the default is 0.
     */
    public void setValue(int value) {
        mValue = value;
    }

    protected void readFromParcel(Parcel in) {
        mValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mValue);
    }
}
