/*
 * Carries four battery readings as ints across a Parcel: level, scale, status and plug type.
 * Instances come from CREATOR, whose private constructor reads the fields in the same order that
 * writeToParcel writes them.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Battery status parcelable.
 */
public final class BatteryStatusParcelable implements Parcelable {
	/**
	 * Battery level
	 */
	private int mLevel;
	/**
	 * Battery max level
	 */
	private int mScale;
	/**
	 * Battery status
	 */
	private int status;
	/**
	 * Battery plug type
	 */
	private int plugType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reads must follow the write order in writeToParcel. All four fields are ints, so
     * swapping two reads would exchange their values without any error.
     */
    private void readFromParcel(final Parcel in) {
    	mLevel = in.readInt();
    	mScale = in.readInt();
    	status = in.readInt();
    	plugType = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    	dest.writeInt(mLevel);
    	dest.writeInt(mScale);
    	dest.writeInt(status);
    	dest.writeInt(plugType);
    }

    public static final Parcelable.Creator<BatteryStatusParcelable> CREATOR
            = new Parcelable.Creator<BatteryStatusParcelable>() {

        @Override
        public BatteryStatusParcelable createFromParcel(final Parcel in) {
            return new BatteryStatusParcelable(in);
        }

        @Override
        public BatteryStatusParcelable[] newArray(final int size) {
            return new BatteryStatusParcelable[size];
        }
    };

    private BatteryStatusParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
