/*
 * Converts a ClientAppInfo into fields a Parcel can carry, and rebuilds it. The public constructor
 * flattens it: each Locale becomes a list of language, country and variant, booleans become 1 or
 * 0, and the dialog settings map becomes a Bundle. The temperature unit becomes its int value and
 * the component configuration id becomes its name. writeToParcel and readFromParcel move these
 * fields in one fixed order. On the receiving side, getClientAppInfo builds a new ClientAppInfo
 * from them.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.TemperatureUnit;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parcelable wrapper class of {@link ClientAppInfo}.
 */
public final class ClientAppInfoParcelable implements Parcelable {

    private int mVersionCode;

    private String mVersionName;

    private String mPackageName;

    private String mSerialId;

    /**
     * The constructor fills this with exactly three entries: language, country and variant.
     * getClientAppInfo reads indexes 0 to 2; the two other locale lists follow the same layout.
     */
    private List<String> userSpeechLocale;

    private List<String> agentSpeechLocale;

    private List<String> serviceLocale;

    private String mDeviceType;

    private String mBdAddress;

    private int timerAvailable;

    private int phoneAvailable;

    private Bundle dialogSettings;

    private int temperatureUnit;

    private String componentConfigName;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the instance of ClientAppInfo.
     *
     * @return The instance of ClientAppInfo.
     */
    public ClientAppInfo getClientAppInfo() {
        // Each locale list must hold at least three entries, or get throws
        // IndexOutOfBoundsException. dialogSettings must be non-null, because toMap iterates its
        // keys. For example, the list ["en", "US", ""] becomes new Locale("en", "US", "").
        return new ClientAppInfo(
                mVersionCode,
                mVersionName,
                mPackageName,
                mSerialId,
                new Locale(userSpeechLocale.get(0), userSpeechLocale.get(1), userSpeechLocale.get(2)),
                new Locale(agentSpeechLocale.get(0), agentSpeechLocale.get(1), agentSpeechLocale.get(2)),
                new Locale(serviceLocale.get(0), serviceLocale.get(1), serviceLocale.get(2)),
                mDeviceType,
                mBdAddress,
                timerAvailable != 0 ? true : false,
                phoneAvailable != 0 ? true : false,
                toMap(dialogSettings),
                TemperatureUnit.fromInt(temperatureUnit),
                ComponentConfigId.fromName(componentConfigName));
    }

    /**
     * Copies each key with its string value. A key whose value is not a String maps to null,
     * because Bundle.getString returns null for a value of another type.
     */
    private Map<String, String> toMap(final Bundle bundle) {
        Map<String, String> ret = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            ret.put(key, bundle.getString(key));
        }
        return ret;
    }

    private Bundle toBundle(final Map<String, String> map) {
        Bundle bundle = new Bundle();
        // A null map yields an empty Bundle, so the reading side's toMap gets an empty map instead
        // of failing.
        if (map == null) {
            return bundle;
        }
        for (String key : map.keySet()) {
            bundle.putString(key, map.get(key));
        }
        return bundle;
    }

    /**
     * The reads must match writeToParcel field for field; one mismatch shifts every later read.
     */
    private void readFromParcel(final Parcel in) {
        mVersionCode = in.readInt();
        mVersionName = in.readString();
        mPackageName = in.readString();
        mSerialId = in.readString();
        userSpeechLocale = in.createStringArrayList();
        agentSpeechLocale = in.createStringArrayList();
        serviceLocale = in.createStringArrayList();
        mDeviceType = in.readString();
        mBdAddress = in.readString();
        timerAvailable = in.readInt();
        phoneAvailable = in.readInt();
        // Read with no explicit class loader. A Bundle built by toBundle holds only strings.
        dialogSettings = in.readBundle();
        temperatureUnit = in.readInt();
        componentConfigName = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mVersionCode);
        dest.writeString(mVersionName);
        dest.writeString(mPackageName);
        dest.writeString(mSerialId);
        dest.writeStringList(userSpeechLocale);
        dest.writeStringList(agentSpeechLocale);
        dest.writeStringList(serviceLocale);
        dest.writeString(mDeviceType);
        dest.writeString(mBdAddress);
        dest.writeInt(timerAvailable);
        dest.writeInt(phoneAvailable);
        dest.writeBundle(dialogSettings);
        dest.writeInt(temperatureUnit);
        dest.writeString(componentConfigName);
    }

    /**
     * The locale getters, getTemperatureUnit and getComponentConfigId must return non-null values,
     * or this constructor throws NullPointerException.
     */
    public ClientAppInfoParcelable(final ClientAppInfo clientAppInfo) {

        // Retrieve application attributes.
        mVersionCode = clientAppInfo.getVersionCode();
        mVersionName = clientAppInfo.getVersionName();
        mPackageName = clientAppInfo.getPackageName();
        mSerialId = clientAppInfo.getSerialId();

        // Retrieve client information attributes.
        userSpeechLocale = new ArrayList<String>();
        userSpeechLocale.add(clientAppInfo.getLocaleForUserSpeech().getLanguage());
        userSpeechLocale.add(clientAppInfo.getLocaleForUserSpeech().getCountry());
        userSpeechLocale.add(clientAppInfo.getLocaleForUserSpeech().getVariant());

        agentSpeechLocale = new ArrayList<String>();
        agentSpeechLocale.add(clientAppInfo.getLocaleForAgentSpeech().getLanguage());
        agentSpeechLocale.add(clientAppInfo.getLocaleForAgentSpeech().getCountry());
        agentSpeechLocale.add(clientAppInfo.getLocaleForAgentSpeech().getVariant());

        serviceLocale = new ArrayList<String>();
        serviceLocale.add(clientAppInfo.getLocaleForService().getLanguage());
        serviceLocale.add(clientAppInfo.getLocaleForService().getCountry());
        serviceLocale.add(clientAppInfo.getLocaleForService().getVariant());

        mDeviceType = clientAppInfo.getDeviceType();
        mBdAddress = clientAppInfo.getBDAddress();
        timerAvailable = clientAppInfo.isTimerAvailable() ? 1 : 0; // Serialize boolean into int.
        phoneAvailable = clientAppInfo.isPhoneAvailable() ? 1 : 0; // Serialize boolean into int.
        // getDialogSettings may return null; toBundle turns that into an empty Bundle.
        dialogSettings = toBundle(clientAppInfo.getDialogSettings());
        temperatureUnit = clientAppInfo.getTemperatureUnit().getValue();
        // Stored by name, and resolved again with ComponentConfigId.fromName in getClientAppInfo.
        componentConfigName = clientAppInfo.getComponentConfigId().getName();
    }

    public static final Parcelable.Creator<ClientAppInfoParcelable> CREATOR
    		= new Parcelable.Creator<ClientAppInfoParcelable>() {

        @Override
        public ClientAppInfoParcelable createFromParcel(final Parcel in) {
            return new ClientAppInfoParcelable(in);
        }

        @Override
        public ClientAppInfoParcelable[] newArray(final int size) {
            return new ClientAppInfoParcelable[size];
        }
    };

    private ClientAppInfoParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
