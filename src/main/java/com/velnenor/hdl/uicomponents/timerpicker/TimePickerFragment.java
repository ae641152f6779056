/*
 * Shows a time picker dialog whose starting hour, minute and title come from the argument bundle
 * built by newInstance, and sends the chosen time to a listener found when the fragment attaches.
 * onAttach takes the target fragment as the OnTimeSetListener if it implements it, otherwise the
 * host activity. onCreateDialog then builds the dialog from that listener and the stored activity,
 * so it relies on onAttach having run first. The activity reference is dropped again on detach.
 */
package com.velnenor.hdl.uicomponents.timerpicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

public class TimePickerFragment extends DialogFragment {

    public static final String TAG = "time_picker_dialog";

    private static final String HOUR_EXTRA = "hour_extra";
    private static final String MINUTE_EXTRA = "minute_extra";
    private static final String TITLE_ID_EXTRA = "title_id_extra";

    private Activity mActivity;
    private TimePickerDialog.OnTimeSetListener mListener;

    /**
     * Create a new TimePickerFragment
     *
     * @param hour The hour which will be shown when the dialog opens
     * @param minute The minute which will be shown when the dialog opens
     * @param titleId Resource ID of the title for the dialog
     * @return A new instance of TimePickerFragment
     */
    public static TimePickerFragment newInstance(int hour, int minute, int titleId) {

        // Values go into the fragment arguments rather than fields, since the framework keeps
        // arguments when it re-creates the fragment.
        final Bundle args = new Bundle();
        args.putInt(HOUR_EXTRA, hour);
        args.putInt(MINUTE_EXTRA, minute);
        args.putInt(TITLE_ID_EXTRA, titleId);
        final TimePickerFragment f = new TimePickerFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;

        // A target fragment that implements the listener wins even when the activity implements it
        // too; if neither does, a ClassCastException is thrown, so the dialog never opens without
        // a listener.
        if (getTargetFragment() != null
                && getTargetFragment() instanceof TimePickerDialog.OnTimeSetListener) {
            mListener = (TimePickerDialog.OnTimeSetListener) getTargetFragment();
        } else if (activity instanceof TimePickerDialog.OnTimeSetListener) {
            mListener = (TimePickerDialog.OnTimeSetListener) activity;
        } else {
            throw new ClassCastException("Activity "
                    + activity.toString()
                    + " or targetFragment"
                    + " has to implement the OnTimeSetListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Hour and minute are passed on unchanged, while 12 or 24 hour display follows the system
        // setting read through TimeUtils.
        final TimePickerDialog tpd = new TimePickerDialog(mActivity, mListener,
                args.getInt(HOUR_EXTRA), args.getInt(MINUTE_EXTRA),
                TimeUtils.is24HourClock(mActivity));
        tpd.setTitle(args.getInt(TITLE_ID_EXTRA));
        return tpd;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only the activity reference is cleared here; mListener keeps whatever listener onAttach
        // chose.
        mActivity = null;
    }
}
