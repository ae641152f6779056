/*
 * Gives invitation dialogs their texts and drawables from the voice feature's controller: a
 * resource id is turned into its string through getString, and that string is passed to the
 * controller as a key. The controller is looked up through Feature.get and cached.
 * onActivityCreated and onResume refresh it, and onResume then calls updateAllText for subclasses
 * to override. With no activity or no controller, the text helpers return an empty string and the
 * drawable helpers do nothing.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

public class AnytimeTalkDialogFragmentBase extends DialogFragment {
    private static final String EMPTY_TEXT = "";

    protected AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    /**
     * Returns whether a controller is available. A failed lookup is not remembered, so the next
     * call tries again.
     */
    private boolean setupController() {
        if (mAnytimeTalkVoiceController == null) {
            mAnytimeTalkVoiceController =
                    (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", getActivity());
        }
        return mAnytimeTalkVoiceController != null;
    }

    protected String getAppString(int id) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        // The controller may still be null here, so an empty string is returned while the feature
        // is unavailable.
        if (!setupController()) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getString(getString(id));
    }

    /**
     * The format arguments are passed to the controller together with the key string.
     */
    protected String getAppString(final int id, final Object... formatArgs) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        if (!setupController()) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getString(getString(id), formatArgs);
    }

    /**
     * Does not look up the controller itself, so it relies on onActivityCreated or onResume having
     * set it.
     */
    protected CharSequence getAppText(int id) {
        if (getActivity() == null) {
            return EMPTY_TEXT;
        }
        return mAnytimeTalkVoiceController.getText(getString(id));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupController();
    }

    @Override
    public void onResume() {
        super.onResume();

        setupController();
        updateAllText();
    }

    /**
     * The setBackgroundDrawable, setImageDrawable and setProgressDrawable helpers follow the same
     * pattern: skip when there is no activity or no target view, then fetch the drawable by
     * resource-name string.
     */
    protected void setBackgroundDrawable(View view, int id) {
        if (getActivity() == null || view == null) {
            return;
        }

        if (setupController()) {
            String name = getString(id);
            view.setBackground(mAnytimeTalkVoiceController.getDrawable(name));
        }
    }

    protected void setImageDrawable(ImageView imageView, int id) {
        if (getActivity() == null || imageView == null) {
            return;
        }

        if (setupController()) {
            String name = getString(id);
            imageView.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(name));
        }
    }

    protected void setProgressDrawable(ProgressBar progressBar, int id) {
        if (getActivity() == null || progressBar == null) {
            return;
        }

        if (setupController()) {
            String name = getString(id);
            progressBar.setProgressDrawable(mAnytimeTalkVoiceController.getDrawable(name));
        }
    }

    /**
     * Hook run on every resume after the controller is refreshed; it is empty here, so subclasses
     * override it to reapply their texts.
     */
    protected void updateAllText() {
    }

    /**
     * Empty hook; nothing in this base class calls it.
     */
    protected void updateDrawables() {
    }
}
