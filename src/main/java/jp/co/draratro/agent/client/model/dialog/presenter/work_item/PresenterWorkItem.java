/*
 * Empty marker type shared by the sound, speech and custom work items.
 */
package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

public interface PresenterWorkItem {
}
