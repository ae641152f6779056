/*
 * Long-press settings screen for the right key: it edits RightLongTapSettings and shows the
 * shortcut list with the long-press sub label text.
 */
package com.velnenor.hostapp.xea20.activities.fragments.key;

import android.support.v4.app.Fragment;

import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;

public class RightLongTapBehaviorFragment extends KeyBehaviorBaseFragment {

    public static Fragment createInstance() {
        return new RightLongTapBehaviorFragment();
    }

    @Override
    protected BaseTapSettings newTapSettings() {
        return new RightLongTapSettings(getActivity());
    }

    /**
     * mSettings is already set when this runs, so the adapter gets the same settings object as the
     * other lists.
     */
    @Override
    protected void setCommandListAdapter() {
        mShortcutCommandAdapter =
                new KeyBehaviorBaseFragment.LongPressCommandListAdapter(getActivity(), mSettings);
    }
}
