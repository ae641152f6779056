package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.ClientAppInfo;

/**
 * Parcelable of the parameters the client hands to the service's initialize: its app info and the
 * speech recognizer engines it offers.
 */
public final class ServiceInitParmParcelable implements Parcelable {

    private ClientAppInfoParcelable mClientAppInfo;

    private AvailableSpeechRecognizerEngineParcelable mEngines;

    /**
     * The initialization parameters as the service reads them.
     */
    public static final class ServiceInitParm {

        private final ClientAppInfo mClientAppInfo;

        ServiceInitParm(final ClientAppInfo clientAppInfo) {
            mClientAppInfo = clientAppInfo;
        }

        /**
         * Returns the client app info.
         *
         * @return the client app info
         */
        public ClientAppInfo getClientAppInfo() {
            return mClientAppInfo;
        }
    }

    /**
     * Creates the parcelable.
     *
     * @param clientAppInfo the client app info
     * @param engines the available speech recognizer engines
     */
    public ServiceInitParmParcelable(final ClientAppInfoParcelable clientAppInfo,
            final AvailableSpeechRecognizerEngineParcelable engines) {
        mClientAppInfo = clientAppInfo;
        mEngines = engines;
    }

    private ServiceInitParmParcelable(final Parcel in) {
        mClientAppInfo = in.readParcelable(ClientAppInfoParcelable.class.getClassLoader());
        mEngines = in.readParcelable(AvailableSpeechRecognizerEngineParcelable.class.getClassLoader());
    }

    public static final Parcelable.Creator<ServiceInitParmParcelable> CREATOR =
            new Parcelable.Creator<ServiceInitParmParcelable>() {

        @Override
        public ServiceInitParmParcelable createFromParcel(final Parcel source) {
            return new ServiceInitParmParcelable(source);
        }

        @Override
        public ServiceInitParmParcelable[] newArray(final int size) {
            return new ServiceInitParmParcelable[size];
        }
    };

    /**
     * Returns the initialization parameters.
     *
     * @return the parameters
     */
    public ServiceInitParm getServiceInitParm() {
        return new ServiceInitParm(mClientAppInfo == null ? null : mClientAppInfo.getClientAppInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(mClientAppInfo, flags);
        dest.writeParcelable(mEngines, flags);
    }
}
