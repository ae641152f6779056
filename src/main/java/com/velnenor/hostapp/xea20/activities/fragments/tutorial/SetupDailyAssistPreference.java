/*
 * A boolean preference shown as a settings row with a checkbox, where a tap anywhere on the row
 * toggles the box. mValue holds the current value: onSetInitialValue loads it, onBindView copies
 * it to the checkbox and persists it, and onClick updates it from the toggled box.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.hostapp.xea20.R;

public class SetupDailyAssistPreference extends Preference implements View.OnClickListener {

    /**
     * Starts false, which is also the fallback when restoring a value that was never persisted.
     */
    private boolean mValue;

    public SetupDailyAssistPreference(Context context) {
        super(context);
    }

    public SetupDailyAssistPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetupDailyAssistPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View item = view.findViewById(R.id.list_item_setting);
        CheckBox check = (CheckBox) view.findViewById(R.id.settings_checkbox);

        // A layout without the checkbox skips syncing; otherwise each bind persists the value
        // again.
        if (check != null) {
            check.setChecked(mValue);
            persistBoolean(mValue);
        }

        // The row view becomes the listener's argument, so onClick must find the checkbox inside
        // it.
        item.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CheckBox check = (CheckBox) v.findViewById(R.id.settings_checkbox);
        // performClick flips the box first, so reading isChecked afterwards gives the new value to
        // persist.
        check.performClick();
        mValue = check.isChecked();
        persistBoolean(mValue);
        check.setChecked(mValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default attribute means the option starts enabled.
        return a.getBoolean(index, true);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mValue = getPersistedBoolean(mValue);
        } else {
            mValue = (boolean) defaultValue;
            persistBoolean(mValue);
        }
    }
}
