/*
 * Presenter work item that names a sound to play by an int resource id, which is stored unchecked
 * and exposed through its getter.
 */
package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

import com.google.common.base.MoreObjects;

public class PresenterSoundWorkItem implements PresenterWorkItem {
    private int mResourceId;

    public PresenterSoundWorkItem(final int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PresenterWorkItem.class)
                        .add("mResourceId", mResourceId)
                        .toString();
    }
}
