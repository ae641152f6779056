package com.velnenor.hdl.uicomponents.firstpage;

/**
 * Shared flag telling first page loaders whether the page is ready to show state-dependent
 * cards; it starts disabled.
 */
public class UiStatus {

    private volatile boolean mIsEnabled;

    /**
     * @return true once the page has enabled its state-dependent cards.
     */
    public boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * @param enabled whether state-dependent cards may be shown.
     */
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }
}
