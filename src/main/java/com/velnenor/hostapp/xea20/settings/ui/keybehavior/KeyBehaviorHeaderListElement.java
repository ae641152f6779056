/*
 * Lists the rows of the key behavior header list, each with a label resource and a summary
 * resource. NOTHING is the only row.
 */
package com.velnenor.hostapp.xea20.settings.ui.keybehavior;

import com.velnenor.hostapp.xea20.R;

/**
 * Enum representation of {@link KeyBehaviorHeaderListAdapter} elements.
 */
public enum KeyBehaviorHeaderListElement {

    /**
     * No command.
     */
    NOTHING(R.string.host_strings_key_not_assigned_txt, 0);

    private int mLabelResId;

    /**
     * 0 means no summary, and the adapter then hides the sub label.
     */
    private int mSummaryResId;

    KeyBehaviorHeaderListElement(int labelResId, int summaryResId) {
        mLabelResId = labelResId;
        mSummaryResId = summaryResId;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

    public int getSummaryResId() {
        return mSummaryResId;
    }
}
