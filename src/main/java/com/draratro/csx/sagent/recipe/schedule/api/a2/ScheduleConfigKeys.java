/*
 * Defines the string keys the schedule component uses for events, each built by EventKeys from the
 * SCHEDULE config item id plus a fixed name. Event types come from eventKey, while extra data keys
 * and the on/off values come from additionalEventKey. All values are computed once, when the class
 * is initialized.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public final class ScheduleConfigKeys {

    // Notified Message Alart
    public static final String notifiedMessageAlertType = EventKeys.eventKey(RecipeComponentConfigItemId.SCHEDULE,
            "NOTIFIED_MESSAGE_ALERT_TYPE");

    public static final String notifiedMessageAlartDataKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.SCHEDULE,
            "NOTIFIED_MESSAGE_ALART_DATA_KEY");

    // Summary Info Read
    public static final String summaryInfoReadType = EventKeys.eventKey(RecipeComponentConfigItemId.SCHEDULE,
            "SUMMARY_INFO_READ_TYPE");

    public static final String demoSummaryInfoKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.SCHEDULE,
            "DEMO_SUMMARY_INFO_KEY");

    public static final String isLastSpeakTodayKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.SCHEDULE,
            "IS_LAST_SPEAK_TODAY_KEY");

    public static final String summaryInfoLastAnswerTimeKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.SCHEDULE,
            "SUMMARY_INFO_LAST_ANSWER_TIME_KEY");

    /**
     * The on and off values are built with additionalEventKey, like the data keys, rather than
     * with eventKey as the event types are.
     */
    public static final String eventValueOn = EventKeys.additionalEventKey(RecipeComponentConfigItemId.SCHEDULE,
            "EVENT_VALUE_ON");

    public static final String eventValueOff = EventKeys.additionalEventKey(RecipeComponentConfigItemId.SCHEDULE,
            "EVENT_VALUE_OFF");

    /**
     * This is an event type, so it uses eventKey in the same way as the alert and summary read
     * types.
     */
    public static final String readNextCalendarEventType = EventKeys.eventKey(RecipeComponentConfigItemId.SCHEDULE,
            "READ_NEXT_CALENDAR_EVENT_TYPE");

}
