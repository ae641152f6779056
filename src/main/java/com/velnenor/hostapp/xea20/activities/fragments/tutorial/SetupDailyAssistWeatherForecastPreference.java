/*
 * Weather forecast variant of the daily assist row that puts an outside check in front of turning
 * the item on. A tap on a checked box turns it off directly through the parent class. A tap on an
 * unchecked box goes to the registered listener instead. forceClick lets the caller run the
 * parent's toggle after that check passes.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.velnenor.hostapp.xea20.R;

public class SetupDailyAssistWeatherForecastPreference extends SetupDailyAssistPreference {

    /**
     * The listener must be set before the user can tap an unchecked row, since onClick calls it
     * without a null check.
     */
    private OnSetupDailyAssistWeatherPreferenceClickListener mClickListener;

    public SetupDailyAssistWeatherForecastPreference(Context context) {
        super(context);
    }

    public SetupDailyAssistWeatherForecastPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetupDailyAssistWeatherForecastPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickListener(OnSetupDailyAssistWeatherPreferenceClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Calls the parent's onClick directly and skips the override below, which the listener needs
     * to turn the box on.
     */
    public void forceClick(View view) {
        super.onClick(view);
    }

    // Unchecking toggles directly; checking is delegated to the listener first.
    @Override
    public void onClick(View v) {
        CheckBox check = (CheckBox) v.findViewById(R.id.settings_checkbox);
        // The state is read before any toggle, so a checked box means the user is turning the
        // option off.
        if (check.isChecked()) {
            super.onClick(v);
        } else {
            mClickListener.onClicked(this);
        }
    }

    public interface OnSetupDailyAssistWeatherPreferenceClickListener {

        void onClicked(SetupDailyAssistWeatherForecastPreference preference);
    }
}
