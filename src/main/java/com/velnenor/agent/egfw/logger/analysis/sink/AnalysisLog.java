package com.velnenor.agent.egfw.logger.analysis.sink;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for logging analysis data.
 */
public abstract class AnalysisLog extends MapEntrySupport {
    private Logger mLogger = LoggerFactory.getLogger(AnalysisLog.class);
    private final String mId;
    private final String logType;
    private final long mTimestamp;
    private final LogDetail detail;

    /**
     * Construct a AnalysisLog with a logType and detail object.
     *
     * @param logType A log type string.
     * @param detail  A LogDetail object that has detail log informations.
     */
    public AnalysisLog(String logType, LogDetail detail) {
        // A new random id and timestamp are taken per instance, so calling toJson again on the
        // same log gives the same id.
        this.mId = UUID.randomUUID().toString();
        this.mTimestamp = System.currentTimeMillis(); // NOPMD
        this.logType = logType;
        this.detail = detail;
    }

    /**
     * Serialize this AnalysisLog object to JSON String.
     *
     * @param mapper        An ObjectMapper instance.
     * @param deviceContext the context of the device
     * @return {@link String}, or null if the context is null or serialization fails
     */
    public String toJson(ObjectMapper mapper, DeviceContext deviceContext) {
        // Verify
        if (deviceContext == null) {
            // No JSON is produced without device context; the caller gets null in that case.
            return null;
        }

        try {
            Map<String, Object> map = new HashMap<>();

            // Required member
            map.put("id", mId);
            map.put("timestamp", mTimestamp);
            // Placeholder logs pass a null type, so the key is left out rather than written as
            // null.
            putIfNotNull(map, "logType", this.logType);

            // Device context data
            map.put("userId", deviceContext.getUserIds());
            map.put("deviceType", deviceContext.getDeviceType());
            map.put("osType", deviceContext.getOsType());
            map.put("osVersion", deviceContext.getOsVersion());
            map.put("appType", deviceContext.getAppType());
            map.put("appVersion", deviceContext.getAppVersion());
            map.put("romVersion", deviceContext.getRomVersion());
            map.put("downloadResourceVersion", deviceContext.getDownloadResourceVersion());
            // Throws NullPointerException if the context has no time zone; only
            // JsonProcessingException is caught.
            map.put("timeZone", deviceContext.getTimeZone().getID());
            map.put("locale", deviceContext.getLocale());

            // Version
            map.put("logVersion", "1.0.2");

            // Add Detail data
            putIfNotNull(map, "logDetail", detail == null ? null : detail.toMap());

            // A serialization failure is turned into a null return instead of an exception.
            return mapper.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
