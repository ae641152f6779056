/*
 * Constants for summary info: an event key built under the SUMMARYINFO component id for the
 * last-read time in milliseconds, and -1 marking no valid last-read time.
 */
package jp.co.draratro.agent.client.model.dialog;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

public final class SummaryInfoDialogParam {
    private SummaryInfoDialogParam() {
    }

    public static final String SUMMARY_INFO_LAST_READ_TIME_MILLIS = EventKeys.eventKey(RecipeComponentConfigItemId.SUMMARYINFO,
            "SUMMARY_INFO_LAST_READ_TIME_MILLIS");

    public static final long INVALID_LAST_READ_TIME_MILLIS = -1;
}
