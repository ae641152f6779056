package com.velnenor.hostapp.xea20.activities;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * Switch preference whose taps can be handed to a listener instead of toggling the switch, so
 * that the host can ask for a consent or a permission first and then toggle it with
 * {@link #forceClick()} or set it with {@link #setChecked(boolean)}.
 */
public class HostAppSwitchPreference extends SwitchPreference {

    private OnHostAppSwitchPreferenceClickListener mClickListener;

    /**
     * Told when the switch is tapped, instead of toggling it.
     */
    public interface OnHostAppSwitchPreferenceClickListener {

        void onClicked(HostAppSwitchPreference preference);
    }

    public HostAppSwitchPreference(Context context) {
        super(context);
    }

    public HostAppSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HostAppSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the listener told about taps; null lets taps toggle the switch.
     *
     * @param clickListener the listener
     */
    public void setClickListener(OnHostAppSwitchPreferenceClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Toggles the switch as a tap would without a listener.
     */
    public void forceClick() {
        super.onClick();
    }

    @Override
    protected void onClick() {
        if (mClickListener != null) {
            mClickListener.onClicked(this);
        } else {
            super.onClick();
        }
    }
}
