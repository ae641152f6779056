/*
 * Carries a DownloadError across a Parcel as the name of its constant. A name that matches no
 * constant is read back as null.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.asset.DownloadError;

/**
 * Data install error parcelable.
 */
public final class DataInstallErrorParcelable implements Parcelable {

	/**
	 * Defaults to OTHER, so a new instance written before any read sends "OTHER".
	 */
	private DownloadError error = DownloadError.OTHER;

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		try {
            // writeToParcel sends an empty string for a null error. That string matches no
            // constant, so valueOf throws and the field becomes null again.
            this.error = DownloadError.valueOf(in.readString());
        } catch (IllegalArgumentException e) {
            this.error = null;
        }
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(error == null ? "" : error.name());
	}

	public static final Parcelable.Creator<DataInstallErrorParcelable> CREATOR
			= new Parcelable.Creator<DataInstallErrorParcelable>() {

		@Override
		public DataInstallErrorParcelable createFromParcel(Parcel in) {
			return new DataInstallErrorParcelable(in);
		}

		@Override
		public DataInstallErrorParcelable[] newArray(int size) {
			return new DataInstallErrorParcelable[size];
		}
	};

	public DataInstallErrorParcelable() {
	}

	private DataInstallErrorParcelable(Parcel in) {
		readFromParcel(in);
	}

}
