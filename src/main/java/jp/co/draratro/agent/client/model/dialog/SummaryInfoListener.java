/*
 * Callback reporting through its boolean whether summary info has started.
 */
package jp.co.draratro.agent.client.model.dialog;

public interface SummaryInfoListener {
    public void onSummaryInfoStateChanged(boolean started);
}
