package jp.co.draratro.agent.client.model.voice;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * Model event object indicating changing voice.
 */
public class VoiceEvent implements ModelEventObject {
    /**
     * Event type.
     */
    public enum VoiceEventType {
        /** Request voice change. */
        REQUEST_CHANGE,
        /** Voice change completed. */
        CHANGE_COMPLETED,
        /** Voice change aborted. */
        CHANGE_ABORTED,
        /** Voice change failed. */
        CHANGE_FAILED,
        /** Voice added. */
        ADDED,
        /** Voice removed. */
        REMOVED,
        /** Voice removed not selected. */
        REMOVED_NOT_SELECTED,
        /** Voice updated. */
        UPDATED,
    }

    /**
     * Parameter if event type is REQUEST_CHANGE
     */
    public interface RequestChangeOption {
        /**
         * Check whether the downloadable check is enabled.
         * @return true if the downloadable check is enabled.
         */
        boolean isDownloadableCheckEnabled();

        /**
         * Get Forced config url.
         * @return config url.
         */
        String getForcedConfigUrl();
    }

    /** Event type. */
    private final VoiceEventType mEventType;
    /** Event parameter. Pass null if not used. */
    private final Object mEventParam;
    /** Removed package name. **/
    private String mRemovedPackageName = "";

    /**
     * Constructor.
     *
     * @param eventType event type
     */
    public VoiceEvent(VoiceEventType eventType) {
        this(eventType, null);
    }

    /**
     * Constructor.
     *
     * @param eventType event type
     * @param eventParam event parameter. Pass null if not used.
     */
    public VoiceEvent(VoiceEventType eventType, Object eventParam) {
        this.mEventType = eventType;
        this.mEventParam = eventParam;
    }

    /**
     * Get event parameter
     *
     * @return event parameter
     */
    public Object getEventParam() {
        return mEventParam;
    }

    /**
     * Get event type
     *
     * @return event type
     */
    public VoiceEventType getEventType() {
        return mEventType;
    }


    /**
     * get Removed PackageName.
     *
     * @return package name
     */
    public String getRemovedPackageName() {
        return mRemovedPackageName;
    }

    /**
     * Set Removed PackageName.
     *
     * @param packageName to store
     */
    public void setRemovedPackageName(String packageName) {
        mRemovedPackageName = packageName;
    }
}
