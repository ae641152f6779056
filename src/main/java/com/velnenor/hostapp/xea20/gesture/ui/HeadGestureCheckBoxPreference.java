/*
 * A check box preference whose check box colour follows the head-gesture setting rather than the
 * preference's own enabled state. onBindView stores the bound check box and re-reads the setting
 * on every bind. setEnabled is overridden to only recolour that check box and does not call super,
 * so calling it never disables the preference itself.
 */
package com.velnenor.hostapp.xea20.gesture.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;
import com.velnenor.hostapp.xea20.util.ViewUtil;

/**
 * Check box preference.
 * Checkbox status change depending on the gesture setting value.
 */
public class HeadGestureCheckBoxPreference extends CheckBoxPreference {

    private CheckBox mCheckBox;

    public HeadGestureCheckBoxPreference(Context context) {
        this(context, null);
    }

    public HeadGestureCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
    }

    public HeadGestureCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // store the check box
        mCheckBox = (CheckBox) view.findViewById(android.R.id.checkbox);

        // A new settings object is read on each bind, so the colour matches the current value.
        final HeadGestureSettings settings = new HeadGestureSettings(getContext());

        // update the view if the gesture setting has changed
        setEnabled(settings.isHeadGestureEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // setEnabled can run before the first bind, when no check box is stored yet; then it does
        // nothing.
        if (mCheckBox != null) {
            ViewUtil.setCompoundButtonColor(getContext(), mCheckBox, enabled);
        }
    }
}
