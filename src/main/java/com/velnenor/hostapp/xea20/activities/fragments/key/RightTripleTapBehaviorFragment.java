/*
 * Triple-tap settings screen for the right key, editing RightTripleTapSettings with the default
 * shortcut list.
 */
package com.velnenor.hostapp.xea20.activities.fragments.key;

import android.support.v4.app.Fragment;

import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;

public class RightTripleTapBehaviorFragment extends KeyBehaviorBaseFragment {

    public static Fragment createInstance() {
        return new RightTripleTapBehaviorFragment();
    }

    @Override
    protected BaseTapSettings newTapSettings() {
        return new RightTripleTapSettings(getActivity());
    }

    /**
     * Leaving mShortcutCommandAdapter null makes onCreateView build a plain
     * ShortcutCommandListAdapter.
     */
    @Override
    protected void setCommandListAdapter() {
        // use default as it is
    }
}
