package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of one string; the service fills it as an out parameter.
 */
public final class StringParcelable implements Parcelable {

    private String mValue;

    public StringParcelable() {
    }

    private StringParcelable(final Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<StringParcelable> CREATOR = new Parcelable.Creator<StringParcelable>() {

        @Override
        public StringParcelable createFromParcel(final Parcel source) {
            return new StringParcelable(source);
        }

        @Override
        public StringParcelable[] newArray(final int size) {
            return new StringParcelable[size];
        }
    };

    /**
     * Sets the value.
     *
     * @param value the string
     */
    public void setString(final String value) {
        mValue = value;
    }

    /**
     * Returns the value.
     *
     * @return the string
     */
    public String getString() {
        return mValue;
    }

    protected void readFromParcel(final Parcel in) {
        mValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mValue);
    }
}
