package com.velnenor.hostapp.xea20.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The idle animation of the first page's assistant button: a ripple copy of the button behind it
 * repeatedly expands and fades out, inviting a tap. It runs only while enabled; a tap on the button
 * disables it.
 */
public class FloatingActionButtonAnimation {

    private static final Class<FloatingActionButtonAnimation> LOG_TAG =
            FloatingActionButtonAnimation.class;

    private static final long DURATION_EXPAND_MILLS = 1500;

    private static final float RIPPLE_START_SCALE = 1.0f;

    private static final float RIPPLE_END_SCALE = 1.6f;

    private static final float RIPPLE_START_ALPHA = 0.6f;

    private static final float RIPPLE_END_ALPHA = 0.0f;

    private final View mFloatingActionButton;

    private final View mAlphaView;

    private boolean mIsAnimationEnabled = true;

    private AnimatorSet mExpandAnimator;

    /**
     * @param context the first page
     * @param floatingActionButton the assistant button
     * @param alphaView the ripple copy of the button, drawn behind it
     */
    public FloatingActionButtonAnimation(Context context, View floatingActionButton, View alphaView) {
        mFloatingActionButton = floatingActionButton;
        mAlphaView = alphaView;
    }

    /**
     * Returns whether the idle animation may run.
     */
    public boolean isFloatingActionButtonAnimationEnable() {
        return mIsAnimationEnabled;
    }

    /**
     * Sets whether the idle animation may run.
     *
     * @param enable false keeps {@link #startFloatingActionButtonExpandAnimation()} from starting it
     */
    public void setFloatingActionButtonAnimationEnable(boolean enable) {
        mIsAnimationEnabled = enable;
    }

    /**
     * Starts the repeating expand-and-fade of the ripple, unless it is disabled or already running.
     */
    public void startFloatingActionButtonExpandAnimation() {
        if (!mIsAnimationEnabled || mAlphaView == null) {
            return;
        }
        if (mExpandAnimator != null && mExpandAnimator.isStarted()) {
            return;
        }
        HostAppLog.d(LOG_TAG, "startFloatingActionButtonExpandAnimation");
        mAlphaView.setVisibility(mFloatingActionButton.getVisibility());
        List<Animator> animators = new ArrayList<>();
        animators.add(repeating(ObjectAnimator.ofFloat(mAlphaView, View.SCALE_X,
                RIPPLE_START_SCALE, RIPPLE_END_SCALE)));
        animators.add(repeating(ObjectAnimator.ofFloat(mAlphaView, View.SCALE_Y,
                RIPPLE_START_SCALE, RIPPLE_END_SCALE)));
        animators.add(repeating(ObjectAnimator.ofFloat(mAlphaView, View.ALPHA,
                RIPPLE_START_ALPHA, RIPPLE_END_ALPHA)));
        mExpandAnimator = new AnimatorSet();
        mExpandAnimator.playTogether(animators);
        mExpandAnimator.setDuration(DURATION_EXPAND_MILLS);
        mExpandAnimator.setInterpolator(new DecelerateInterpolator());
        mExpandAnimator.start();
    }

    /**
     * Stops the idle animation and puts the ripple back under the button, hidden.
     */
    public void stopFloatingActionButtonAnimation() {
        if (mExpandAnimator != null) {
            HostAppLog.d(LOG_TAG, "stopFloatingActionButtonAnimation");
            mExpandAnimator.cancel();
            mExpandAnimator = null;
        }
        if (mAlphaView != null) {
            mAlphaView.setScaleX(RIPPLE_START_SCALE);
            mAlphaView.setScaleY(RIPPLE_START_SCALE);
            mAlphaView.setAlpha(RIPPLE_END_ALPHA);
        }
    }

    private static ObjectAnimator repeating(ObjectAnimator animator) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }
}
