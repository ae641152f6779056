/*
 * Asks the user to confirm sending an invitation to a named contact at one chosen number. OK
 * passes that number to the host's createMessagingUrl. Cancel goes through the overridden
 * dismiss(), which reopens the phone number chooser with the same name and list whenever a list
 * was supplied. Together with the chooser, this forms a loop in which the user can back out and
 * pick a different number.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;

import java.util.ArrayList;

public class AnytimeTalkSmsSendConfirmDialog extends AnytimeTalkSimpleDialogBase {

    private static final Class<AnytimeTalkSmsSendConfirmDialog> LOG_TAG = AnytimeTalkSmsSendConfirmDialog.class;
    private static final String SMS_SEND_DIALOG_TAG = "sms_send_dialog_tag";

    private static final String NAME_EXTRA = "name_extra";
    private static final String NUMBER_EXTRA = "number_extra";
    private static final String NUMBER_LIST_EXTRA = "number_list_extra";

    /**
     * A null numberList is allowed; dismiss() then does not reopen the chooser.
     */
    public static AnytimeTalkSmsSendConfirmDialog newInstance(ArrayList<String> numberList, String name,
                                                              String number) {
        AnytimeTalkSmsSendConfirmDialog dialog = new AnytimeTalkSmsSendConfirmDialog();
        Bundle argument = new Bundle();
        argument.putString(NAME_EXTRA, name);
        argument.putString(NUMBER_EXTRA, number);
        argument.putStringArrayList(NUMBER_LIST_EXTRA, numberList);
        dialog.setArguments(argument);
        return dialog;
    }

    private AnytimeTalkInviteByAppsActivity getParentActivity() {
        return (AnytimeTalkInviteByAppsActivity) super.getActivity();
    }

    /**
     * Runs for every explicit dismiss() call, including the Cancel button. The arguments are read
     * after super.dismiss(), which is fine because the fragment keeps them.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ArrayList<String> numberList = getArguments().getStringArrayList(NUMBER_LIST_EXTRA);
        if (numberList != null) {
            String name = getArguments().getString(NAME_EXTRA);
            getParentActivity().showPhoneNumberChooseDialog(name, numberList);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = getArguments().getString(NAME_EXTRA);
        // Made final so the anonymous OK listener can capture it.
        final String number = getArguments().getString(NUMBER_EXTRA);

        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(getActivity());
        builder.setTitle(getAppString(R.string.strings_att_send_invitation_txt));
        // The contact name is formatted into the confirm message.
        builder.setMessage(getAppString(R.string.strings_att_invitation_send_confirm_txt, name));
        builder.setPositiveButton(getAppString(R.string.strings_ok_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AnytimeTalkInviteByAppsActivity parent = getParentActivity();
                // This path never calls the fragment's dismiss(), so the chooser is not reopened
                // after a confirmed send.
                parent.createMessagingUrl(number);
            }
        });
        builder.setNegativeButton(getAppString(R.string.strings_cancel_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the overridden dismiss(), which reopens the chooser. Unlike the
                        // base NegativeButtonListener, it sends nothing to the Callback.
                        dismiss();
                    }
                });

        return builder.create();
    }

    public void show(FragmentManager fragmentManager) {
        DialogUtil.show(this, fragmentManager, SMS_SEND_DIALOG_TAG);
    }
}
