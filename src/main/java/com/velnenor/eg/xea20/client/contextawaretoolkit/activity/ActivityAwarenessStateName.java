package com.velnenor.eg.xea20.client.contextawaretoolkit.activity;

/**
 * Activity awareness state names.
 */
public interface ActivityAwarenessStateName {

    /**
     * State name for middle term activity type.
     */
    String MIDDLE_TERM_ACTIVITY_STATE = "MiddleTermActivityState";

    /**
     * State name for raw activity type.
     */
    String RAW_ACTIVITY_STATE = "RawActivityState";

    /**
     * State name for rounded activity type.
     */
    String ROUNDED_ACTIVITY_STATE = "RoundedActivityState";

    /**
     * State name for short term activity type.
     */
    String SHORT_TERM_ACTIVITY_STATE = "ShortTermActivityState";

}
