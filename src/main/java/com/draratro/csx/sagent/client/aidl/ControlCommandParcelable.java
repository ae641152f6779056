/*
 * Carries one int command code across a Parcel. The only constructor is private and reads the
 * code, so instances come from CREATOR.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Control command parcelable.
 */
public final class ControlCommandParcelable implements Parcelable {

    /**
     * Raw command code. This class gives it no meaning and checks no range.
     */
    private int command;

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(final Parcel in) {
    	command = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    	dest.writeInt(command);
    }

    public static final Parcelable.Creator<ControlCommandParcelable> CREATOR
    		= new Parcelable.Creator<ControlCommandParcelable>() {

        @Override
        public ControlCommandParcelable createFromParcel(final Parcel in) {
            return new ControlCommandParcelable(in);
        }

        @Override
        public ControlCommandParcelable[] newArray(final int size) {
            return new ControlCommandParcelable[size];
        }
    };

    private ControlCommandParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
