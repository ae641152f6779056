package com.velnenor.hostapp.xea20.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.ViewUtil;

/**
 * One item of the daily assist settings: a checkbox row whose value is persisted under the
 * preference's key, drawn greyed while daily assist itself is off. With a click listener set,
 * checking the item goes through the listener first (e.g. to ask for a consent), and
 * {@link #forceClick(View)} then toggles it.
 */
public class DailyAssistPreference extends Preference implements View.OnClickListener {

    private boolean mValue;

    private OnDailyAssistPreferenceClickListener mClickListener;

    /**
     * Told when an unchecked item with a listener is clicked, instead of checking it.
     */
    public interface OnDailyAssistPreferenceClickListener {

        void onClicked(DailyAssistPreference preference);
    }

    public DailyAssistPreference(Context context) {
        super(context);
    }

    public DailyAssistPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyAssistPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the listener asked before the item is checked.
     *
     * @param clickListener the listener
     */
    public void setClickListener(OnDailyAssistPreferenceClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Toggles the item without asking the listener.
     *
     * @param view the item's row
     */
    public void forceClick(View view) {
        CheckBox check = (CheckBox) view.findViewById(R.id.settings_checkbox);
        check.toggle();
        mValue = check.isChecked();
        persistBoolean(mValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View item = view.findViewById(R.id.list_item_setting);
        CheckBox check = (CheckBox) view.findViewById(R.id.settings_checkbox);
        if (check != null) {
            check.setChecked(mValue);
            ViewUtil.setCompoundButtonColor(getContext(), check,
                    DailyAssistSettingsUtil.isEnabledDailyAssist(getContext()));
        }
        item.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CheckBox check = (CheckBox) v.findViewById(R.id.settings_checkbox);
        if (mClickListener != null && !check.isChecked()) {
            mClickListener.onClicked(this);
        } else {
            forceClick(v);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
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
