/*
 * Shows the phone numbers of one contact as a list and hands the tapped number on to the invite
 * activity. The contact name and number list travel in the fragment's arguments, so onCreateDialog
 * and onItemClick read the same values back. A tap dismisses this dialog and calls
 * showSmsSendDialog on the host with the name, the full list and the chosen number. The full list
 * goes along so the confirm dialog can reopen this chooser from its own dismiss(). The Close
 * button only dismisses.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkInviteByAppsActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.DialogUtil;

import java.util.ArrayList;

public class AnytimeTalkPhoneNumberChooseDialog extends AnytimeTalkSimpleDialogBase implements
        AdapterView.OnItemClickListener {

    private static final Class<AnytimeTalkPhoneNumberChooseDialog> LOG_TAG = AnytimeTalkPhoneNumberChooseDialog.class;
    private static final String NUMBER_CHOOSE_DIALOG_TAG = "number_choose_dialog_tag";

    private static final String NAME_EXTRA = "name_extra";
    private static final String NUMBER_LIST_EXTRA = "number_list_extra";

    /**
     * The name and list are stored in the arguments Bundle rather than fields, so both callbacks
     * below can read them back. A null list leaves the dialog with only its Close button working.
     */
    public static AnytimeTalkPhoneNumberChooseDialog newInstance(String name, ArrayList<String> numberList) {
        AnytimeTalkPhoneNumberChooseDialog dialog = new AnytimeTalkPhoneNumberChooseDialog();
        Bundle argument = new Bundle();
        argument.putString(NAME_EXTRA, name);
        argument.putStringArrayList(NUMBER_LIST_EXTRA, numberList);
        dialog.setArguments(argument);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is reused, but its content is replaced with this layout, and
        // findViewById only finds these views after setContentView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.frag_anytime_talk_number_choose_dialog);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.header_txt);
        headerTextView.setText(getAppString(R.string.strings_att_invitation_select_phone_num_txt));

        ArrayList<String> numbers = getArguments().getStringArrayList(NUMBER_LIST_EXTRA);
        // Without a list, neither the adapter nor the click listener is set, so no row can trigger
        // onItemClick.
        if (numbers != null) {
            ListView listView = (ListView) dialog.findViewById(R.id.number_list);
            listView.setOnItemClickListener(this);
            // Each row is a plain String, which is why onItemClick can cast getItemAtPosition
            // straight to String.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.list_item_anytime_talk_phone_number, numbers);
            listView.setAdapter(adapter);
        }

        Button closeButton = (Button) dialog.findViewById(R.id.close_button);
        closeButton.setText(getAppString(R.string.strings_att_close_txt));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnytimeTalkPhoneNumberChooseDialog.this.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        ListView listView = (ListView) parent;
        String number = (String) listView.getItemAtPosition(i);
        // Dismissing first still leaves getArguments readable, so the name and list below are
        // unaffected.
        dismiss();

        String name = getArguments().getString(NAME_EXTRA);
        // The whole list is forwarded, not just the chosen number, so the next dialog can bring
        // this chooser back with the same choices.
        ArrayList<String> numberList = getArguments().getStringArrayList(NUMBER_LIST_EXTRA);
        // The host must be AnytimeTalkInviteByAppsActivity; any other host makes this cast throw
        // ClassCastException.
        AnytimeTalkInviteByAppsActivity parent1 = (AnytimeTalkInviteByAppsActivity) getActivity();
        parent1.showSmsSendDialog(numberList, name, number);
    }

    public void show(FragmentManager fragmentManager) {
        DialogUtil.show(this, fragmentManager, NUMBER_CHOOSE_DIALOG_TAG);
    }
}
