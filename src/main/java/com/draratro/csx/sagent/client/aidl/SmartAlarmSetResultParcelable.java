package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.result.ResultCode;

/**
 * Parcelable of the result of setting a smart alarm; the code travels as its enum name.
 */
public final class SmartAlarmSetResultParcelable implements Parcelable {

    private ResultCode mResultCode;

    /**
     * @param resultCode result of the smart alarm setting
     */
    public SmartAlarmSetResultParcelable(final ResultCode resultCode) {
        mResultCode = resultCode;
    }

    private SmartAlarmSetResultParcelable(final Parcel in) {
        final String name = in.readString();
        mResultCode = name == null ? null : ResultCode.valueOf(name);
    }

    public static final Parcelable.Creator<SmartAlarmSetResultParcelable> CREATOR =
            new Parcelable.Creator<SmartAlarmSetResultParcelable>() {

        @Override
        public SmartAlarmSetResultParcelable createFromParcel(final Parcel source) {
            return new SmartAlarmSetResultParcelable(source);
        }

        @Override
        public SmartAlarmSetResultParcelable[] newArray(final int size) {
            return new SmartAlarmSetResultParcelable[size];
        }
    };

    /**
     * Result of the smart alarm setting.
     *
     * @return the result code
     */
    public ResultCode getResultCode() {
        return mResultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mResultCode == null ? null : mResultCode.name());
    }
}
