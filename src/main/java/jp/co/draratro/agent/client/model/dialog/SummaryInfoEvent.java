/*
 * Model events marking the start and finish of summary info.
 */
package jp.co.draratro.agent.client.model.dialog;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

public enum SummaryInfoEvent implements ModelEventObject {
    SUMMARY_INFO_STARTED,
    SUMMARY_INFO_FINISHED;
}
