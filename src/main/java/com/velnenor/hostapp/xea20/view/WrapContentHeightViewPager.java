/*
 * A ViewPager that sizes its height to the current page when the parent does not fix its height.
 * It measures the current fragment's view with unbounded height, then measures itself with that
 * height as exact.
 */
package com.velnenor.hostapp.xea20.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager whose height wraps the current page unless an exact height is given.
 */
public class WrapContentHeightViewPager extends ViewPager {

    // Hide over scroll footer and shadow
    {
        // The instance initializer runs for both constructors, so overscroll is disabled either
        // way.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        } else {
            View child = null;
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                // The adapter must return a Fragment for the current item; anything else makes
                // this cast throw ClassCastException.
                Fragment fragment = (Fragment) getAdapter().instantiateItem(this, getCurrentItem());
                // The view is null until the fragment has created it, which leaves the height at
                // 0.
                child = fragment.getView();
            }
            if (child != null) {
                // UNSPECIFIED lets the page report its full natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
        }

        // The height stays 0 when there is no adapter, no pages or no view.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

}
