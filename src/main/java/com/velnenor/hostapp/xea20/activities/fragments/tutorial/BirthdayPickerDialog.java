package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.velnenor.hostapp.xea20.util.UserInfoPreferenceUtil;

/**
 * Date picker for the user's birthday. It opens on the stored birthday (or January 1st 1990),
 * offers no date after today, and reports the chosen date with a zero-based month.
 */
public class BirthdayPickerDialog extends DialogFragment {

    private static final int DEFAULT_BIRTH_YEAR = 1990;
    private static final int DEFAULT_BIRTH_MONTH = 0;
    private static final int DEFAULT_BIRTH_DAY_OF_MONTH = 1;

    private ButtonCallback mCallback;

    /**
     * Told which button closed the dialog.
     */
    public interface ButtonCallback {

        /**
         * Called with the chosen date.
         *
         * @param year the year
         * @param monthOfYear the month, 0 for January
         * @param dayOfMonth the day of the month
         */
        void onPositive(int year, int monthOfYear, int dayOfMonth);

        /**
         * Called when the dialog was cancelled.
         */
        void onNegative();
    }

    /**
     * Sets the callback told about the user's choice.
     *
     * @param callback the callback
     */
    public void setCallback(ButtonCallback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = UserInfoPreferenceUtil.getBirthdayYear(getActivity(), DEFAULT_BIRTH_YEAR);
        int month = UserInfoPreferenceUtil.getBirthdayMonth(getActivity(), DEFAULT_BIRTH_MONTH);
        int day = UserInfoPreferenceUtil.getBirthdayDayOfMonth(getActivity(),
                DEFAULT_BIRTH_DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        if (mCallback != null) {
                            mCallback.onPositive(year, monthOfYear, dayOfMonth);
                        }
                    }
                }, year, month, day);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onNegative();
        }
    }
}
