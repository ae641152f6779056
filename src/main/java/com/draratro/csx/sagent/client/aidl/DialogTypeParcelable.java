/*
 * Carries one int dialog type across a binder call, reading and writing it as a single int through
 * the Creator and writeToParcel.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class DialogTypeParcelable implements Parcelable {

    /**
     * -1 is kept by the no-argument constructor; an instance built from a parcel takes whatever
     * int was written, so a -1 survives a round trip unchanged.
     */
    private int dialogType = -1;

    public DialogTypeParcelable() {

    }
    private DialogTypeParcelable(Parcel in) {
        readFromParcel(in);
    }
    public static final Parcelable.Creator<DialogTypeParcelable> CREATOR =
    new Parcelable.Creator<DialogTypeParcelable>() {

        public DialogTypeParcelable createFromParcel(Parcel source) {
            return new DialogTypeParcelable(source);
        }

        public DialogTypeParcelable[] newArray(int size) {
            return new DialogTypeParcelable[size];
        }
    };
    protected void readFromParcel(Parcel in) {
        dialogType = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(dialogType);
    }
}
