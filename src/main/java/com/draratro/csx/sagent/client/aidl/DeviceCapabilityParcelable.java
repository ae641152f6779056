/*
 * Carries a single int of device capability data across a binder call: the Creator rebuilds an
 * instance by reading one int, and writeToParcel writes that same int, so this one field is the
 * whole wire format.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceCapabilityParcelable implements Parcelable {

    /**
     * Stays 0 in a default-constructed instance; only readFromParcel assigns it.
     */
    private int capabilities;

    public DeviceCapabilityParcelable() {

    }
    private DeviceCapabilityParcelable(Parcel in) {
        readFromParcel(in);
    }


    public static final Parcelable.Creator<DeviceCapabilityParcelable> CREATOR =
            new Parcelable.Creator<DeviceCapabilityParcelable>() {

        public DeviceCapabilityParcelable createFromParcel(Parcel source) {
            return new DeviceCapabilityParcelable(source);
        }

        public DeviceCapabilityParcelable[] newArray(int size) {
            return new DeviceCapabilityParcelable[size];
        }
    };


    protected void readFromParcel(Parcel in) {
        capabilities = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(capabilities);
    }
}
