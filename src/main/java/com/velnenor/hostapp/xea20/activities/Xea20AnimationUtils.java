/*
 * Configures a ViewGroup's LayoutTransition so that newly added children fade in and slide up,
 * while their siblings shift with the same timing.
 */
package com.velnenor.hostapp.xea20.activities;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.ViewGroup;

/**
 * This class contains constants about Layout transition animations for Xea20 Setup Activities.
 */
public class Xea20AnimationUtils {

    /**
     * In pixels: an appearing child starts 100 px below its final position and ends at its layout
     * position.
     */
    private static final float LAYOUT_TRANSITION_START_TRANSITION_Y = 100f;
    private static final float LAYOUT_TRANSITION_END_TRANSITION_Y = 0f;
    private static final float LAYOUT_TRANSITION_START_ALPHA_VALUE = 0f;
    private static final float LAYOUT_TRANSITION_END_ALPHA_VALUE = 1f;
    /**
     * Duration in milliseconds.
     */
    private static final long LAYOUT_TRANSITION_DURATION = 300;

    /**
     * This method set common layout transition animator.
     * @param layoutGroup, ViewGroup which contains target layout
     */
    public static void setTutorialLayoutTransitionAnimator(ViewGroup layoutGroup) {
        LayoutTransition transition = layoutGroup.getLayoutTransition();
        PropertyValuesHolder alphaHolder =
                PropertyValuesHolder.ofFloat("alpha", LAYOUT_TRANSITION_START_ALPHA_VALUE,
                        LAYOUT_TRANSITION_END_ALPHA_VALUE);
        PropertyValuesHolder translationYHolder =
                PropertyValuesHolder.ofFloat("translationY", LAYOUT_TRANSITION_START_TRANSITION_Y,
                        LAYOUT_TRANSITION_END_TRANSITION_Y);

        // The target is null because LayoutTransition assigns each appearing child as the
        // animator's target.
        ObjectAnimator appearingAnimator = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                alphaHolder, translationYHolder);
        appearingAnimator.setInterpolator(new FastOutSlowInInterpolator());
        transition.setAnimator(LayoutTransition.APPEARING, appearingAnimator);
        transition.setDuration(LayoutTransition.APPEARING, LAYOUT_TRANSITION_DURATION);
        // CHANGE_APPEARING also uses 300 ms, and both start delays are 0. The new child's
        // fade-and-slide and the siblings' shift therefore begin and end together.
        transition.setDuration(LayoutTransition.CHANGE_APPEARING, LAYOUT_TRANSITION_DURATION);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
    }

}
