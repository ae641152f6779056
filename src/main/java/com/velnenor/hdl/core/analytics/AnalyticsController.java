package com.velnenor.hdl.core.analytics;

/**
 * Class implementing this interface is responsible for tracking all analytics events.
 */
public interface AnalyticsController {
    /**
     * Name under which the controller is looked up through Feature.get.
     */
    public static final String FEATURE_NAME = "hostapp_feature_analytics";

    /**
     * Push an app view event.
     * @param activityName app activity name to push
     */
    public void pushAppView(String activityName);

    /**
     * Push an app view event.
     * @param activityObject app activity to push
     */
    public void pushAppView(Object activityObject);

    /**
     * Push an event.
     * @param category application category
     * @param action application action
     * @param label application action label
     * @param value application action value
     */
    public void pushEvent(String category, String action, String label, long value);

    /**
     * Add an event to the batch.
     * @param category batch application category
     * @param action batch application action
     * @param label batch action label
     */
    public void addBatchEvent(String category, String action, String label);

    /**
     * Add an event to the batch.
     * @param category batch application category
     * @param action batch application action
     * @param label batch action label
     * @param value batch action value
     */
    public void addBatchEvent(String category, String action, String label, long value);

    /**
     * Push a timing event.
     * @param category timing event category
     * @param interval timing interval
     * @param name timing event variable name
     * @param label timing event label
     */
    public void pushTiming(String category, long interval, String name,
            String label);

    /**
     * Tells the client that an analytics session starts.
     */
    public void pushStartSession();

    /**
     * Tells the client that the session lifetime has ended.
     */
    public void pushEndSession();
}
