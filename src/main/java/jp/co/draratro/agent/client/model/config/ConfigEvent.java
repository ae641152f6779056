/*
 * Carries an event from the config install model to its listeners. Each event holds a type, plus
 * an optional progress value or download type depending on which constructor built it. Fields a
 * constructor does not set keep Java defaults: progress 0 and download type null. For example, a
 * READY event reports progress 0 and no download type.
 */
package jp.co.draratro.agent.client.model.config;

import com.google.common.base.MoreObjects;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

public class ConfigEvent implements ModelEventObject {
    /**
     * Set only by the type-and-DownloadType constructor. The checking state uses that constructor
     * only for REQUEST_DOWNLOAD with DEFAULT.
     */
    private DownloadType mDownloadType;
    private ConfigEventType mEventType;
    /**
     * Set only by the progress constructor, which the downloading state uses for PROGRESS_DOWNLOAD
     * with the raw value from the install executor.
     */
    private int mProgress;

    public enum ConfigEventType {
        CANCELED,
        REQUEST_DOWNLOAD,
        REQUEST_DOWNLOAD_NEW_DATA,
        PROGRESS_DOWNLOAD,
        REQUEST_UPDATE,
        REQUEST_MUST_DOWNLOAD_NEW_DATA,
        MUST_DOWNLOAD_NEW_DATA,
        READY,
        COMMON_ERROR_OCCURRED,
        NETWORK_ERROR_OCCURRED,
        SPACE_FULL_ERROR_OCCURRED,
        TTS_DOWNLOAD_ERROR_OCCURRED,
        CONFIG_UPDATE_CHECK
    }

    public enum DownloadType {
        DEFAULT,
        LIMITED
    }

    public ConfigEvent(ConfigEventType eventType) {
        this.mEventType = eventType;
    }

    public ConfigEvent(ConfigEventType eventType, int progress) {
        this.mEventType = eventType;
        this.mProgress = progress;
    }

    public ConfigEvent(ConfigEventType eventType, DownloadType downloadType) {
        this.mEventType = eventType;
        this.mDownloadType = downloadType;
    }

    public ConfigEventType getEventType() {
        return this.mEventType;
    }

    public int getProgress() {
        return this.mProgress;
    }

    public DownloadType getDownloadType() {
        return this.mDownloadType;
    }

    /**
     * Includes all three fields even when unset, so logs show mProgress=0 and mDownloadType=null
     * for plain events.
     */
    public String toString() {
        return MoreObjects.toStringHelper(ConfigEvent.class).add("mEventType", this.mEventType).add("mProgress", this.mProgress).add("mDownloadType", this.mDownloadType).toString();
    }
}
