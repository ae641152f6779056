/*
 * Edits the phone owner's nickname in a dialog and can read the typed name aloud with
 * text-to-speech. show() builds the dialog, fills it from the user-setting model and wires the
 * read and OK buttons. Pressing read marks the dialog as speaking and locks the button and text
 * field. Outside code then calls enableRenameButton or disableRenameButton to unlock them, and
 * isSpeaking reports the state in between. OK writes the name to the model and, if one was set, to
 * the preference summary.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.tts.TtsEngine;
import jp.co.draratro.agent.client.tts.TtsFactory;
import jp.co.draratro.agent.client.util.LanguageUtils;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

/**
 * This class represent the nicknamedialog.
 */
public class NicknameDialog {
    private ClientActivity activity;
    private Context mContext;
    /**
     * Stays null until show() runs, so the enable and disable methods do nothing before the dialog
     * has been shown once.
     */
    private AlertDialog dialog;
    /**
     * Set true when a read starts, and set back to false by enableRenameButton or
     * disableRenameButton.
     */
    private boolean speaking;
    private KiziUserSettingModel userSettingModel;
    private Preference preference;

    /**
     * Constructor
     *
     * @param activity Client Activity
     */
    public NicknameDialog(ClientActivity activity) {
        this.activity = activity;
        this.mContext = this.activity.getApplicationContext();
        this.userSettingModel = (KiziUserSettingModel) this.activity
                .getModel(ModelType.USER_SETTING);
        this.speaking = false;
    }

    private void setSpeaking(boolean state) {
        this.speaking = state;
    }

    /**
     * Enable Rename Button
     */
    public void enableRenameButton() {
        if (dialog != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.findViewById(AppResource.Id.button_read_name)
                            .setClickable(true);
                    ((ImageButton) dialog.findViewById(AppResource.Id.button_read_name))
                            .setImageResource(AppResource.DrawableRes.sagent_rename_enable);
                    dialog.findViewById(AppResource.Id.edit_name).setEnabled(true);
                    setSpeaking(false);
                }
            });
        }
    }

    /**
     * Disable Rename Button
     */
    public void disableRenameButton() {
        if (dialog != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.findViewById(AppResource.Id.button_read_name)
                            .setClickable(false);
                    ((ImageButton) dialog.findViewById(AppResource.Id.button_read_name))
                            .setImageResource(AppResource.DrawableRes.sagent_rename_disable);
                    setSpeaking(false);
                }
            });
        }
    }

    /**
     * Set Preference
     *
     * @param preference preference
     */
    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    /**
     * Whether speaking or not
     *
     * @return true:speaking false:not speaking
     */
    public boolean isSpeaking() {
        return this.speaking;
    }

    /**
     * Show Dialog
     */
    public void show() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(AppResource.Layout.sagent_dialog_set_nickname_jp,
                (ViewGroup) activity.findViewById(AppResource.Id.layout_root));

        final EditText editName =
                (EditText) view.findViewById(AppResource.Id.edit_name);

        final ImageButton readButton =
                (ImageButton) view.findViewById(AppResource.Id.button_read_name);

        Button accButton =
                (Button) view.findViewById(AppResource.Id.button_acc);

        // Must not be null, since isEmpty is called on it; an empty name leaves the field blank
        // with the placeholder hint.
        String phoneOwnerName = this.userSettingModel.getPhoneOwnerName();

        if (!phoneOwnerName.isEmpty()) {
            editName.setText(phoneOwnerName);
            readButton.setClickable(true);
        } else {
            editName.setHint(AppResource.StringRes.sagent_setting_input_nickname_placehld);
            readButton.setClickable(false);
        }

        // The extra button is hidden, so the dialog's own OK and Cancel are the only way to
        // finish.
        accButton.setVisibility(View.GONE);

        // Keeps the read button in step with the text: any text enables it and an empty field
        // disables it. Because a length is never negative, the else-if is simply the empty case,
        // where the hint is set again.
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                int len = charSequence.length();

                if (len > 0) {
                    readButton.setImageResource(AppResource.DrawableRes.sagent_rename_enable);
                    readButton.setClickable(true);
                } else if (len == 0) {
                    readButton.setImageResource(AppResource.DrawableRes.sagent_rename_disable);
                    readButton.setClickable(false);
                    editName.setHint(AppResource.StringRes.sagent_setting_input_nickname_placehld);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The watcher is added after the stored name is set, so setting it never fired the
        // watcher. This block applies the enabled icon itself and puts the cursor at the end of
        // the prefilled name.
        if (!editName.getText().toString().isEmpty()) {
            readButton.setImageResource(AppResource.DrawableRes.sagent_rename_enable);
            readButton.setClickable(true);
            editName.setSelection(editName.getText().toString().length());
        }

        // Does nothing for an empty field. Otherwise it shows the active icon, blocks further
        // clicks and disables editing so the text cannot change while it is spoken, then creates a
        // new engine for each press. Unlocking is left to enableRenameButton or
        // disableRenameButton.
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editName == null || editName.length() <= 0) {
                    return;
                }
                setSpeaking(true);
                readButton.setClickable(false);
                readButton.setImageResource(AppResource.DrawableRes.sagent_rename_active);
                TtsEngine tts = TtsFactory.createTts(mContext);
                editName.setEnabled(false);
                tts.speakText(editName.getText().toString());
            }
        });

        accButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editName = (EditText) view.findViewById(AppResource.Id.edit_name);
                if (editName == null) {
                    return;
                } else if (editName.length() <= 0) {
                    return;
                }
            }
        });
        // dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        dialogBuilder.setTitle(AppResource.StringRes.sagent_dlg_nickname_title);
        dialogBuilder.setView(view);
        // Saves whatever the field holds when OK is pressed, including an empty string. It reads
        // the field from the inflated view rather than from the dialog.
        dialogBuilder.setPositiveButton(AppResource.StringRes.sagent_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editName = (EditText) view.findViewById(AppResource.Id.edit_name);
                        // set summary to preference obj
                        if (preference != null) {
                            preference.setSummary(editName.getText());
                        }
                        // set name to setting model
                        userSettingModel.setPhoneOwnerName(editName.getText().toString());
                    }
                });
        // Cancel and back-press do nothing, so the model keeps the previous name.
        dialogBuilder.setNegativeButton(AppResource.StringRes.sagent_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Stored in the field so the enable and disable methods can find the views. getButton
        // returns the buttons only once the dialog is shown, so the colours are applied after
        // show().
        dialog = dialogBuilder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(LanguageUtils
                .getColorCompat(mContext, AppResource.ColorRes.sagent_local_accent_color_light));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(LanguageUtils
                .getColorCompat(mContext, AppResource.ColorRes.sagent_local_accent_color_light));
    }

}
