package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Animation that moves a progress bar's progress evenly from one value to another over the
 * animation's duration.
 */
public class AnytimeTalkProgressBarAnimation extends Animation {

    private final ProgressBar mProgressBar;
    private final float mFrom;
    private final float mTo;

    public AnytimeTalkProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        mProgressBar = progressBar;
        mFrom = from;
        mTo = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        mProgressBar.setProgress((int) (mFrom + (mTo - mFrom) * interpolatedTime));
    }
}
