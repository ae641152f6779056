/*
 * Carries a single int across Binder. writeToParcel writes it and CREATOR rebuilds an instance by
 * reading it back with readInt, so the writer and the reader must keep the same one-int layout.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class TemperatureUnitParcelable implements Parcelable {

	/**
	 * This is assigned only from a parcel, so instances come into being only through CREATOR.
	 */
	private int value;

	public static final Creator<TemperatureUnitParcelable> CREATOR = new Creator<TemperatureUnitParcelable>() {
		public TemperatureUnitParcelable createFromParcel(Parcel source) {
			return new TemperatureUnitParcelable(source);
		}

		public TemperatureUnitParcelable[] newArray(int size) {
			return new TemperatureUnitParcelable[size];
		}
	};

	private TemperatureUnitParcelable(Parcel p) {
		readFromParcel(p);
	}

	private void readFromParcel(Parcel p) {
		value = p.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(value);
	}
}
