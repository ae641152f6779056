/*
 * Presenter work item that carries a caller-supplied callback rather than audio or text, so
 * arbitrary code can be queued among the presenter's other work items.
 */
package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

import com.google.common.base.MoreObjects;

public class PresenterCustomWorkItem implements PresenterWorkItem {

    public interface PresenterRunnable {
        void run();
    }

    /**
     * The callback stored as given; null is not rejected, so whoever runs it must check for it.
     */
    private PresenterRunnable mPresenterRunnable;

    public PresenterCustomWorkItem(final PresenterRunnable presenterRunnable) {
        mPresenterRunnable = presenterRunnable;
    }

    public PresenterRunnable getPresenterRunnable() {
        return mPresenterRunnable;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PresenterCustomWorkItem.class)
                        .add("mPresenterRunnable", mPresenterRunnable)
                        .toString();
    }
}
