/*
 * Produces one list item for FirstPageLoader, which attaches itself through init while it is being
 * constructed.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;

public abstract class FirstPageItemLoader {

    protected int mViewType;

    private FirstPageLoader mLoader;

    protected FirstPageItemLoader(int viewType) {
        mViewType = viewType;
    }

    protected abstract FirstPageItem loadInBackground();

    /**
     * Valid only after init, since both this and onContentChanged go through the owning loader.
     */
    protected Context getContext() {
        return mLoader.getContext();
    }

    void init(FirstPageLoader loader) {
        mLoader = loader;
    }

    protected abstract void onReset();

    protected abstract void onStartLoading();

    protected void onContentChanged() {
        mLoader.onContentChanged();
    }
}
