package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.Fragment;

/**
 * Base of the steps of the assistant setup tutorial.
 */
public abstract class BaseTutorialFragment extends Fragment {

    /**
     * Hides the step's contents, for a step that is being left.
     */
    public abstract void hideTutorialContents();
}
