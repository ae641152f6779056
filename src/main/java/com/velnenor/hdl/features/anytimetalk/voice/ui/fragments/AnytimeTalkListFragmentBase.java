/*
 * Base for the Anytime Talk list screens. It looks up the voice and request controllers through
 * Feature.get and resolves display strings through the voice controller, using the text of a local
 * string resource as the lookup key. Controllers are fetched in onActivityCreated and again on
 * each resume. onResume then calls updateDrawables before updateAllText so subclasses can refresh
 * their views.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

/**
 * Base class for Anytime Talk all ListFragment classes
 */
public abstract class AnytimeTalkListFragmentBase extends ListFragment {
    public static final Class<AnytimeTalkListFragmentBase> TAG =
            AnytimeTalkListFragmentBase.class;
    /**
     * Null until setupController finds the feature; subclasses use it directly from
     * onActivityCreated onward.
     */
    protected AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    protected AnytimeTalkRequestController mAnytimeTalkRequestController;

    private static final String EMPTY_TEXT = "";

    /**
     * Get reference to controller instances.
     */
    private boolean setupController() {
        // Only controllers still missing are fetched, so repeated calls keep existing ones; the
        // result is true only when both are available.
        if (null == mAnytimeTalkVoiceController) {
            mAnytimeTalkVoiceController =
                    (AnytimeTalkVoiceController)Feature.get(
                            "hdl_feature_anytime_talk_voice", getActivity());
        }
        if (null == mAnytimeTalkRequestController) {
            mAnytimeTalkRequestController =
                    (AnytimeTalkRequestController)Feature.get(
                            "hostapp_feature_anytime_talk_voice", getActivity());
        }

        return mAnytimeTalkVoiceController != null
                && mAnytimeTalkRequestController != null;
    }

    /**
     * Returns an empty string while detached, before touching resources or the controller.
     * Otherwise it fetches the controller first, so it also works before onActivityCreated has
     * run.
     */
    protected String getAppString(int id) {
        Activity activity = getActivity();
        if (activity == null) {
            return EMPTY_TEXT;
        }
        setupController();

        return mAnytimeTalkVoiceController.
                getString(getString(id));
    }

    /**
     * Same lookup, with the format arguments passed through to the controller.
     */
    protected String getAppString(int id, Object... formatArgs) {
        Activity activity = getActivity();
        if (activity == null) {
            return EMPTY_TEXT;
        }
        setupController();

        return mAnytimeTalkVoiceController.
                getString(getString(id), formatArgs);
    }

    protected CharSequence getAppText(int id) {
        Activity activity = getActivity();
        if (activity == null) {
            return EMPTY_TEXT;
        }
        setupController();

        return mAnytimeTalkVoiceController.
                getText(getString(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupController();
    }

    protected void updateAllText() { }
    protected void updateDrawables() { }

    @Override
    public void onResume() {
        super.onResume();

        setupController();
        updateDrawables();
        updateAllText();
    }
}
