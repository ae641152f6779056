/*
 * Carries the device and app values that AnalysisLog.toJson copies into every log it serializes.
 * Each getter returns its stored field unchanged, except the id getter, which builds a map.
 */
package com.velnenor.agent.egfw.logger.analysis.sink;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds device information that will be used for creating every analysis log.
 */
public final class DeviceContext {
    private String googleId;
    private String deviceId;
    private String mDeviceType;
    private String osType;
    private String osVersion;
    private String appType;
    private String appVersion;
    private String romVersion;
    private String downloadResourceVersion;
    private Locale mLocale;
    private TimeZone timeZone;

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getDownloadResourceVersion() {
        return downloadResourceVersion;
    }

    /**
     * Builds a new two-entry map on each call, so googleId and deviceId appear nested under
     * userId; a null id stays in as a null value.
     */
    public Map<String, Object> getUserIds() {
        Map<String, Object> map = new HashMap<>();
        map.put("googleId", googleId);
        map.put("deviceId", deviceId);
        return map;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Must be non-null before toJson runs, because toJson calls getID() on it and catches only
     * JsonProcessingException.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }
}
