/*
 * A FrameLayout holding a checked flag that it reports as the platform state_checked drawable
 * state, so state-list drawables on it can react to it. setChecked and toggle refresh the drawable
 * state only when the flag actually changes.
 */
package com.velnenor.hdl.uicomponents.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

    private static final int[] STATE_CHECKED = { android.R.attr.state_checked };

    private boolean mIsChecked = false;

    public CheckableFrameLayout(Context context) {
        super(context);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsChecked) {
            mergeDrawableStates(drawableState, STATE_CHECKED);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping unchanged values avoids a needless drawable-state refresh.
        if (checked != mIsChecked) {
            mIsChecked = checked;

            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }
}
