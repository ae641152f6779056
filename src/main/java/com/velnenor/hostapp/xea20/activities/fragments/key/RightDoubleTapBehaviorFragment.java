/*
 * Double-tap settings screen for the right key, editing RightDoubleTapSettings with the default
 * shortcut list.
 */
package com.velnenor.hostapp.xea20.activities.fragments.key;

import android.support.v4.app.Fragment;

import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;

public class RightDoubleTapBehaviorFragment extends KeyBehaviorBaseFragment {

    public static Fragment createInstance() {
        return new RightDoubleTapBehaviorFragment();
    }

    @Override
    protected BaseTapSettings newTapSettings() {
        return new RightDoubleTapSettings(getActivity());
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
