/*
 * Carries one float across a binder call; the Creator reads it back with readFloat and
 * writeToParcel writes it with writeFloat, so the two stay symmetric.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class FloatParcelable implements Parcelable {

    /**
     * 0.0f in a default-constructed instance, since no setter exists here and only readFromParcel
     * assigns it.
     */
    private float floatValue;

    public FloatParcelable() {

    }

    private FloatParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<FloatParcelable> CREATOR = new Parcelable.Creator<FloatParcelable>() {

        public FloatParcelable createFromParcel(Parcel source) {
            return new FloatParcelable(source);
        }

        public FloatParcelable[] newArray(int size) {
            return new FloatParcelable[size];
        }
    };

    protected void readFromParcel(Parcel in) {
        floatValue = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(floatValue);
    }
}
