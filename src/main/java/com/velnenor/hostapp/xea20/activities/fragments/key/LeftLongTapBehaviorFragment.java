/*
 * Long-press settings screen for the left key: it edits LeftLongTapSettings and shows the shortcut
 * list with the long-press sub label text.
 */
package com.velnenor.hostapp.xea20.activities.fragments.key;

import android.support.v4.app.Fragment;

import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;

public class LeftLongTapBehaviorFragment extends KeyBehaviorBaseFragment {

    public static Fragment createInstance() {
        return new LeftLongTapBehaviorFragment();
    }

    @Override
    protected BaseTapSettings newTapSettings() {
        return new LeftLongTapSettings(getActivity());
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
