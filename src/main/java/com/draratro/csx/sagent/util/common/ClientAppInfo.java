/*
 * Carries a client application's version, package, serial ID, three locales, device type,
 * Bluetooth address, timer and phone flags, dialog settings, temperature unit and component
 * configuration as one serializable value. The single constructor sets every field. Afterwards
 * only the locales, serial ID, temperature unit and dialog settings can change, through setters or
 * updateDialogSettings. clone makes new Locale objects and a new HashMap for the dialog settings,
 * so the copy's settings can change without touching the original's. The getters return the stored
 * references themselves, including the settings map.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * Class contains various information around client application.
 */
public final class ClientAppInfo implements SAgentSerializable, Cloneable {

    /**
     * The shown constructor replaces this initial value, and those of the next two fields, with
     * its arguments.
     */
    private int mVersionCode = -1;

    private String mVersionName = "NotSet";

    private String mPackageName = "";

    private String mSerialId;

    private Locale mLocaleForUserSpeech;

    private Locale mLocaleForAgentSpeech;

    private Locale mLocaleForService;

    private String mDeviceType;

    private String mBdAddress;

    private boolean mIsTimerAvailable;

    private boolean mIsPhoneAvailable;

    /**
     * String-to-String dialog options. The value may be null; clone and updateDialogSettings both
     * handle that case.
     */
    private Map<String, String> mDialogSettings;

    private TemperatureUnit mTemperatureUnit;

    private ComponentConfigId mCompoConfId;

    public ClientAppInfo(final int versionCode,
            final String versionName,
            final String packageName,
            final String serialId,
            final Locale localeForUserSpeech,
            final Locale localeForAgentSpeech,
            final Locale localeForService,
            final String deviceType,
            final String bdAddress,
            final boolean isTimerAvailable,
            final boolean isPhoneAvailable,
            final Map<String, String> dialogSettings,
            final TemperatureUnit temperatureUnit,
            final ComponentConfigId compoConfId) {
        mVersionCode = versionCode;
        mVersionName = versionName;
        mPackageName = packageName;
        mSerialId = serialId;
        mLocaleForUserSpeech = localeForUserSpeech;
        mLocaleForAgentSpeech = localeForAgentSpeech;
        mLocaleForService = localeForService;
        mDeviceType = deviceType;
        mBdAddress = bdAddress;
        mIsTimerAvailable = isTimerAvailable;
        mIsPhoneAvailable = isPhoneAvailable;
        // Stores the caller's map itself, not a copy. Later changes by the caller show through
        // here, and updateDialogSettings may write into that same map.
        mDialogSettings = dialogSettings;
        mTemperatureUnit = temperatureUnit;
        mCompoConfId = compoConfId;
    }

    @Override
    public ClientAppInfo clone() {
        try {
            // super.clone already copies every field. The assignments below repeat that for the
            // shared values and replace the locales and the settings map with new objects.
            final ClientAppInfo cloned = getClass().cast(super.clone());
            cloned.mVersionCode = mVersionCode;
            cloned.mVersionName = mVersionName;
            cloned.mPackageName = mPackageName;
            cloned.mSerialId = mSerialId;
            // Null locales stay null, because calling clone on null would throw.
            cloned.mLocaleForUserSpeech = mLocaleForUserSpeech == null ? null : Locale.class.cast(mLocaleForUserSpeech
                    .clone());
            cloned.mLocaleForAgentSpeech = mLocaleForAgentSpeech == null ? null : Locale.class.cast(mLocaleForAgentSpeech
                    .clone());
            cloned.mLocaleForService = mLocaleForService == null ? null : Locale.class.cast(mLocaleForService.clone());
            cloned.mDeviceType = mDeviceType;
            cloned.mBdAddress = mBdAddress;
            cloned.mIsTimerAvailable = mIsTimerAvailable;
            cloned.mIsPhoneAvailable = mIsPhoneAvailable;
            // A new HashMap with the same entries is enough to separate the two maps, since keys
            // and values are immutable Strings. The copy is always a HashMap, whatever kind of map
            // the original was.
            cloned.mDialogSettings = mDialogSettings != null ? new HashMap<String, String>(mDialogSettings) : null;
            cloned.mTemperatureUnit = mTemperatureUnit;
            // The temperature unit and component config references are shared with the original,
            // not copied.
            cloned.mCompoConfId = mCompoConfId;
            return cloned;
        } catch (final CloneNotSupportedException e) {
            // not supposed
            throw new RuntimeException(e);
        }
    }

    public String getBDAddress() {
        return this.mBdAddress;
    }

    public ComponentConfigId getComponentConfigId() {
        return mCompoConfId;
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    /**
     * Returns the live map, so changes made by the caller change this object.
     */
    public Map<String, String> getDialogSettings() {
        return mDialogSettings;
    }

    public Locale getLocaleForAgentSpeech() {
        return this.mLocaleForAgentSpeech;
    }

    public Locale getLocaleForService() {
        return this.mLocaleForService;
    }

    public Locale getLocaleForUserSpeech() {
        return this.mLocaleForUserSpeech;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getSerialId() {
        return this.mSerialId;
    }

    public TemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public int getVersionCode() {
        return this.mVersionCode;
    }

    public String getVersionName() {
        return this.mVersionName;
    }

    public boolean isPhoneAvailable() {
        return mIsPhoneAvailable;
    }

    public boolean isTimerAvailable() {
        return mIsTimerAvailable;
    }

    /**
     * Replaces the whole map, unlike updateDialogSettings, which merges into it.
     */
    public void setDialogSettings(final Map<String, String> dialogSettings) {
        this.mDialogSettings = dialogSettings;
    }

    public void setLocaleForAgentSpeech(final Locale localeForAgentSpeech) {
        this.mLocaleForAgentSpeech = localeForAgentSpeech;
    }

    public void setLocaleForService(final Locale localeForService) {
        this.mLocaleForService = localeForService;
    }

    public void setLocaleForUserSpeech(final Locale localeForUserSpeech) {
        this.mLocaleForUserSpeech = localeForUserSpeech;
    }

    public void setSerialId(final String serialId) {
        this.mSerialId = serialId;
    }

    public void setTemperatureUnit(final TemperatureUnit unit) {
        mTemperatureUnit = unit;
    }

    @Override
    public String toString() {
        // Produces one line such as clientAppInfo={versionCode:3,versionName:1.0,...}. A null
        // field prints as null.
        final StringBuilder sb = new StringBuilder();
        sb.append("clientAppInfo={versionCode:");
        sb.append(mVersionCode);
        sb.append(",versionName:");
        sb.append(mVersionName);
        sb.append(",packageName:");
        sb.append(mPackageName);
        sb.append(",serialId:");
        sb.append(mSerialId);
        sb.append(",localeForUserSpeech:");
        sb.append(mLocaleForUserSpeech);
        sb.append(",localeForAgentSpeech:");
        sb.append(mLocaleForAgentSpeech);
        sb.append(",localeForService:");
        sb.append(mLocaleForService);
        sb.append(",deviceType:");
        sb.append(mDeviceType);
        sb.append(",bdAddress:");
        sb.append(mBdAddress);
        sb.append(",isTimerAvailable:");
        sb.append(mIsTimerAvailable);
        sb.append(",isPhoneAvailable:");
        sb.append(mIsPhoneAvailable);
        sb.append(",dialogSettings:");
        sb.append(mDialogSettings);
        sb.append(",temperatureUnit:");
        sb.append(mTemperatureUnit);
        sb.append(",compoConfId:");
        sb.append(mCompoConfId);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Merges the given entries into the current settings, and on a duplicate key the new value
     * wins. For example, {a=1,b=2} merged with {b=3} gives {a=1,b=3}. If either side is null, the
     * given map simply replaces the current one, so passing null clears the settings.
     */
    public void updateDialogSettings(final Map<String, String> dialogSettings) {
        if (mDialogSettings == null || dialogSettings == null) {
            mDialogSettings = dialogSettings;
            return;
        }
        // Writes into whatever map is held, which may be the caller's own map. If that map is
        // unmodifiable, this throws UnsupportedOperationException.
        mDialogSettings.putAll(dialogSettings);
    }

}
