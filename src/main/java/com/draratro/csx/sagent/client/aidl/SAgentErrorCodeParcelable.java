package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

/**
 * Parcelable wrapper of {@link SAgentErrorCode}, the answer of every client manager service call.
 * The code travels as its enum name.
 */
public final class SAgentErrorCodeParcelable implements Parcelable {

    private SAgentErrorCode mErrorCode;

    /**
     * Wraps an error code.
     *
     * @param errorCode the error code
     */
    public SAgentErrorCodeParcelable(final SAgentErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    private SAgentErrorCodeParcelable(final Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<SAgentErrorCodeParcelable> CREATOR =
            new Parcelable.Creator<SAgentErrorCodeParcelable>() {

        @Override
        public SAgentErrorCodeParcelable createFromParcel(final Parcel source) {
            return new SAgentErrorCodeParcelable(source);
        }

        @Override
        public SAgentErrorCodeParcelable[] newArray(final int size) {
            return new SAgentErrorCodeParcelable[size];
        }
    };

    /**
     * Returns the wrapped error code.
     *
     * @return the error code, or null if none was given
     */
    public SAgentErrorCode getErrorCode() {
        return mErrorCode;
    }

    protected void readFromParcel(final Parcel in) {
        final String name = in.readString();
        mErrorCode = name == null ? null : SAgentErrorCode.valueOf(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mErrorCode == null ? null : mErrorCode.name());
    }
}
