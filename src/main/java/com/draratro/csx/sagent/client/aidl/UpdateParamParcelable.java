/*
 * Carries a Bundle and an int across Binder. writeToParcel and readFromParcel handle the two
 * fields in the same fixed order, and CREATOR rebuilds instances from that layout.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class UpdateParamParcelable implements Parcelable {

	private Bundle extras;
	private int value;

	public static final Creator<UpdateParamParcelable> CREATOR = new Creator<UpdateParamParcelable>() {
		public UpdateParamParcelable createFromParcel(Parcel source) {
			return new UpdateParamParcelable(source);
		}

		public UpdateParamParcelable[] newArray(int size) {
			return new UpdateParamParcelable[size];
		}
	};

	/**
	 * This constructor leaves extras null and value 0. Parcel.writeBundle accepts null, and
	 * readBundle then gives null back.
	 */
	public UpdateParamParcelable() {

	}

	private UpdateParamParcelable(Parcel p) {
		readFromParcel(p);
	}

	/**
	 * The read order must match writeToParcel: the bundle first, then the int. If either side were
	 * reordered, every field after that point would be misread.
	 */
	private void readFromParcel(Parcel p) {
		extras = p.readBundle();
		value = p.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel p, int flags) {
		p.writeBundle(extras);
		p.writeInt(value);
	}
}
