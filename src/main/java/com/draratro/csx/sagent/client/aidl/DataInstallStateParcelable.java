/*
 * Carries an InstallState across a Parcel as the name of its constant. A name that matches no
 * constant is read back as null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.asset.InstallState;

/**
 * Data install state parcelable.
 */
public final class DataInstallStateParcelable implements Parcelable {

	/**
	 * Defaults to NOT_INSTALLED_NO_DOWNLOAD, which is what a new instance writes before any read.
	 */
	private InstallState state = InstallState.NOT_INSTALLED_NO_DOWNLOAD;

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		try {
            // writeToParcel sends an empty string for a null state. That matches no constant, so
            // valueOf throws IllegalArgumentException and the field is set back to null.
            this.state = InstallState.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            this.state = null;
        }
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(state == null ? "" : state.name());
	}

	public static final Parcelable.Creator<DataInstallStateParcelable> CREATOR
			= new Parcelable.Creator<DataInstallStateParcelable>() {

		@Override
		public DataInstallStateParcelable createFromParcel(Parcel in) {
			return new DataInstallStateParcelable(in);
		}

		@Override
		public DataInstallStateParcelable[] newArray(int size) {
			return new DataInstallStateParcelable[size];
		}
	};

	public DataInstallStateParcelable() {
	}

	private DataInstallStateParcelable(Parcel in) {
		readFromParcel(in);
	}

}
