/*
 * Carries four int dialog parameters across a binder call, with the Creator rebuilding an instance
 * from a parcel and writeToParcel producing the matching layout.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class DialogParamParcelable implements Parcelable {

    private int paramFirst;

    private int paramSecond;

    private int paramThird;

    private int paramFourth;

    /**
     * Leaves all four parameters at 0.
     */
    public DialogParamParcelable() {

    }
    private DialogParamParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DialogParamParcelable> CREATOR =
    new Parcelable.Creator<DialogParamParcelable>() {

        public DialogParamParcelable createFromParcel(Parcel source) {
            return new DialogParamParcelable(source);
        }

        public DialogParamParcelable[] newArray(int size) {
            return new DialogParamParcelable[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, First through Fourth; reordering either side
     * alone would shift every value into the wrong field.
     */
    protected void readFromParcel(Parcel in) {
        paramFirst = in.readInt();
        paramSecond = in.readInt();
        paramThird = in.readInt();
        paramFourth = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Four ints, 16 bytes of payload, with no count or version field ahead of them.
        out.writeInt(paramFirst);
        out.writeInt(paramSecond);
        out.writeInt(paramThird);
        out.writeInt(paramFourth);
    }
}
