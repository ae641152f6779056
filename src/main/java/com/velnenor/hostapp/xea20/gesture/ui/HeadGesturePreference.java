package com.velnenor.hostapp.xea20.gesture.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;
import com.velnenor.hostapp.xea20.util.ViewUtil;

/**
 * Gesture preferences class. Supports enable / disable grayout
 * Depending on what gesture settings.
 */
public class HeadGesturePreference extends Preference implements
        View.OnClickListener {

    private CheckBox mCheckBox = null;

    /**
     * Constructor for external component.
     */
    public HeadGesturePreference(final Context context) {
        super(context);
    }

    /**
     * Constructor for external component.
     */
    public HeadGesturePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for internal component.
     */
    public HeadGesturePreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private HeadGestureSettings mSettings = null;

    /**
     * Get current gesture setting.
     */
    private boolean isGestureEnabled() {
        if (mSettings == null) {
            mSettings = new HeadGestureSettings(getContext());
        }
        return mSettings.isHeadGestureEnabled();
    }

    /**
     * Do preference enable / disable processing based on gesture setting.
     */
    @Override
    protected void onBindView(final View view) {
        // Set whether to check the check box
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.head_gesture_setting_checkbox);
        if (checkBox != null) {
            checkBox.setChecked(mValue);
        }

        // Kept for onClick and setEnabled; this stays null if the layout has no checkbox with that
        // id.
        mCheckBox = checkBox;

        // Set whether to set enabled
        setEnabled(isGestureEnabled());

        // The whole row handles clicks, forwarding them to the checkbox so that tapping anywhere
        // in the row toggles it.
        view.setOnClickListener(this);

        super.onBindView(view);
    }

    /**
     * Overriding onClick. Supports click function.
     */
    @Override
    public void onClick(final View v) {
        // performClick toggles the checkbox first, and the new state is then read back and
        // persisted; reversing these steps would store the old value. This assumes onBindView has
        // already found the checkbox.
        mCheckBox.performClick();
        mValue = mCheckBox.isChecked();
        persistBoolean(mValue);

        // Set color
        final boolean isEnable = isGestureEnabled();
        ViewUtil.setCompoundButtonColor(getContext(), mCheckBox, isEnable);
    }

    /**
     * Reading default value.
     */
    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        // Defaults to checked when the XML gives no value.
        return a.getBoolean(index, true);
    }

    private boolean mValue;

    /**
     * Set default value.
     */
    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        if (restoreValue) {
            // mValue is still false here, so false is used when nothing has been persisted yet.
            mValue = getPersistedBoolean(mValue);
        } else {
            // A non-restore call persists the default at once, so later restores find a stored
            // value.
            mValue = (Boolean) defaultValue;
            persistBoolean(mValue);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mCheckBox != null) {
            ViewUtil.setCompoundButtonColor(getContext(), mCheckBox, enabled);
        }
    }
}
