/*
 * Holds the metadata shared by every kind of client log, namely application name, device type,
 * locale, user ID, version code and name, and developer flag, as mutable properties with getters
 * and setters. Subclasses add their own payload and flatten themselves into a string array through
 * getValues.
 */
package com.draratro.csx.sagent.logging.log;

import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.util.Locale;

public abstract class SAgentClientLog extends ReflectiveObject implements SAgentSerializable {

    public SAgentClientLog() {
        super();
    }

    public String getApplicationName() {
        return this.mApplicationName;
    }

    public String getDeviceType() {
        return this.mDeviceType;
    }

    public Locale getLocale() {
        return this.mLocale;
    }

    public String getUserId() {
        return this.mUserId;
    }

    /**
     * Each subclass decides which fields go into the array and in what order; neither subclass
     * shown includes any base metadata except the user ID.
     */
    abstract public String[] getValues();

    public int getVersionCode() {
        return this.mVersionCode;
    }

    public String getVersionName() {
        return this.mVersionName;
    }

    public boolean isDeveloper() {
        return this.mIsDeveloper;
    }

    public void setApplicationName(final String applicationName) {
        this.mApplicationName = applicationName;
    }

    public void setDeviceType(final String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setIsDeveloper(final boolean isDeveloper) {
        this.mIsDeveloper = isDeveloper;
    }

    public void setLocale(final Locale locale) {
        this.mLocale = locale;
    }

    public void setUserId(final String userId) {
        this.mUserId = userId;
    }

    public void setVersionCode(final int versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setVersionName(final String versionName) {
        this.mVersionName = versionName;
    }

    /**
     * String properties start as empty strings rather than null, while mLocale starts as null,
     * mVersionCode at 0 and mIsDeveloper at false until they are set.
     */
    private String mApplicationName = "";

    private String mDeviceType = "";
    private boolean mIsDeveloper;
    private Locale mLocale;
    private String mUserId = "";
    private int mVersionCode;
    private String mVersionName = "";
}
