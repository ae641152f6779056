/*
 * Wraps the int result of a GA setting for return over binder: the sender builds it with the
 * result code, writeToParcel sends that int, and the Creator on the other side reads it back so
 * getResultCode yields the same value.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class GaSetResultParcelable implements Parcelable {
    private int resultCode;

    /**
     * Used only by the Creator; with no no-argument constructor, every instance starts either from
     * a parcel or from an explicit result code.
     */
    private GaSetResultParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<GaSetResultParcelable> CREATOR =
    new Parcelable.Creator<GaSetResultParcelable>() {
        public GaSetResultParcelable createFromParcel(Parcel source) {
            return new GaSetResultParcelable(source);
        }

        @Override
        public GaSetResultParcelable[] newArray(int size) {
            return new GaSetResultParcelable[size];
        }
    };

    /**
     *
     * @param resCode
     *            result of GA setting.
     */
    public GaSetResultParcelable(int resCode) {
        resultCode = resCode;
    }

    private void readFromParcel(Parcel in) {
        resultCode = in.readInt();
    }

    /**
     * Result of GA setting.
     *
     * @return the result code passed at construction or read from the parcel.
     */
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
    }
}
