/*
 * Carries a headset connection state, a profile connection state and a device address across a
 * Parcel as two ints and a string. The states are kept as the raw int values of
 * HeadsetConnectionState and ProfileConnectionState, not as enum constants.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.connection.HeadsetConnectionState;
import com.draratro.csx.sagent.client.connection.ProfileConnectionState;

/**
 * Bluetooth profile parcelable.
 */
public final class BluetoothHeadsetStatesParcelable implements Parcelable {

    /**
     * The defaults are the DISCONNECTED values, 0 for headset and 10 for profile. A new instance
     * written to a Parcel therefore reports both states as disconnected, with an empty address.
     */
    private int headsetState = HeadsetConnectionState.DISCONNECTED.getValue();
    private int profileState = ProfileConnectionState.DISCONNECTED.getValue();
    private String address = "";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two ints and the string are read in the same order that writeToParcel writes them.
     */
    protected void readFromParcel(final Parcel in) {
        headsetState = in.readInt();
        profileState = in.readInt();
        address = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(headsetState);
        dest.writeInt(profileState);
        dest.writeString(address);
    }

    public static final Parcelable.Creator<BluetoothHeadsetStatesParcelable> CREATOR
    		= new Parcelable.Creator<BluetoothHeadsetStatesParcelable>() {

        @Override
        public BluetoothHeadsetStatesParcelable createFromParcel(final Parcel in) {
            return new BluetoothHeadsetStatesParcelable(in);
        }

        @Override
        public BluetoothHeadsetStatesParcelable[] newArray(final int size) {
            return new BluetoothHeadsetStatesParcelable[size];
        }
    };

    public BluetoothHeadsetStatesParcelable() {
    }

    private BluetoothHeadsetStatesParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
