/*
 * Common base for these simple dialogs that reports OK and Cancel to the hosting activity through
 * Callback. The activity is cast to Callback at attach time, and both button listeners report
 * first and dismiss second. The fragment tag names the dialog in each report.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;

public class AnytimeTalkSimpleDialogBase extends AnytimeTalkDialogFragmentBase {
    public interface Callback {
        void onDialogOk(String tag);

        void onDialogCancel(String tag);
    }

    /**
     * Set only in onAttach; the null checks cover calls that arrive before attachment.
     */
    protected Callback mCallback = null;

    /**
     * Falls back to an empty string, so Callback methods never receive a null tag.
     */
    private String getDialogTag()
    {
        String tag = getTag();
        if (tag != null) {
            return tag;
        } else {
            return "";
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any activity hosting a subclass must implement Callback, or this cast throws
        // ClassCastException on attach.
        mCallback = (Callback) activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside touch is reported exactly like the Cancel button.
        if (mCallback != null) {
            mCallback.onDialogCancel(getDialogTag());
        }
    }

    class PositiveButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCallback != null) {
                mCallback.onDialogOk(getDialogTag());
            }
            // The report comes before dismiss, so the callback runs while the dialog is still
            // showing.
            dialog.dismiss();
        }
    }

    class NegativeButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCallback != null) {
                mCallback.onDialogCancel(getDialogTag());
            }
            dialog.dismiss();
        }
    }
}
