/*
 * Lets the user choose whether replies must be confirmed, using a two-option radio dialog that
 * saves on selection. show() preselects the button matching the model's current value, tracks
 * visibility in dialogShowing, and on a new choice passes the matching boolean to the setting
 * controller before closing. Callers can use isDialogShowing to avoid opening it twice.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry.ControllerType;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

/**
 * This class represents the Reply Confirm message dialog.
 */
public class ReplyConfirmDialog {

    /**
     * Parallel to replyConfirmValues: the view id named at index i stands for the value at index
     * i, so true maps to the first button and false to the second.
     */
    private static final String[] radioButtonNames = {
            "sagent_repconf_radiobutton_conf",
            "sagent_repconf_radiobutton_dontconf"
    };
    private static final boolean replyConfirmValues[] = {
            true,
            false
    };

    private ClientActivity activity;
    private Context mContext;
    /**
     * True from just before show() until the dialog is dismissed in any way: cancel, back-press or
     * a selection.
     */
    private boolean dialogShowing;

    private KiziUserSettingModel userSettingModel;

    /**
     * Selections are saved through the controller, while the starting value is read from the
     * model.
     */
    private SettingController controller;

    /**
     * Construct ReplyConfirmDialog.
     *
     * @param activity client activity
     */
    public ReplyConfirmDialog(ClientActivity activity) {
        this.activity = activity;
        this.mContext = this.activity.getApplicationContext();
        this.userSettingModel = (KiziUserSettingModel) this.activity
                .getModel(ModelType.USER_SETTING);
        this.controller = (SettingController) this.activity
                .getController(ControllerType.SETTING);
    }

    /**
     * If Dialog is already showing. It will return true. otherwise false.
     *
     * @return true : dialog is already showing.
     */
    public boolean isDialogShowing() {
        return dialogShowing;
    }

    /**
     * Show dialog.
     */
    public void show() {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(AppResource.Layout.sagent_dialog_set_repconf,
                (ViewGroup) this.activity.findViewById(AppResource.Id.layout_root));

        final RadioGroup replyConfDialog =
                (RadioGroup) view.findViewById(AppResource.Id.sagent_repconf_radiogroup);

        // make checkedID list
        final RadioButton[] radioButtonList = new RadioButton[radioButtonNames.length];

        for (int i = 0; i < radioButtonNames.length; i++) {
            radioButtonList[i] = (RadioButton) view.findViewById(
                    this.activity.getResources().getIdentifier(radioButtonNames[i], "id",
                            mContext.getPackageName()));
        }

        // The check is cleared first, then the matching value is checked. For example, false
        // matches index 1, so the button named "sagent_repconf_radiobutton_dontconf" is checked.
        boolean isReplyConfirm = userSettingModel.isCommConfirmReply();
        replyConfDialog.clearCheck();

        for (int i = 0; i < replyConfirmValues.length; i++) {
            if (replyConfirmValues[i] == isReplyConfirm) {
                replyConfDialog.check(this.activity.getResources().getIdentifier(
                        radioButtonNames[i], "id", mContext.getPackageName()));
            }
        }

        // build Dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        dialogBuilder.setTitle(AppResource.StringRes.sagent_dlg_repconf_title);
        dialogBuilder.setView(view);
        dialogBuilder.setNegativeButton(AppResource.StringRes.sagent_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog dialog = dialogBuilder.create();

        // A dismiss listener is used rather than the cancel button's listener, so the flag resets
        // however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });

        // Set before show() so that a caller checking isDialogShowing right after this call sees
        // true.
        this.dialogShowing = true;
        dialog.show();

        // Attached after the initial check, so preselecting neither saves nor closes. The checked
        // id is matched against each name resolved with getIdentifier, and the value at that index
        // is passed to the controller.
        replyConfDialog.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < radioButtonNames.length; i++) {

                    if (activity.getResources().getIdentifier(radioButtonNames[i], "id",
                            mContext.getPackageName()) == checkedId) {
                        controller.setCommConfirmReply(replyConfirmValues[i]);
                    }
                }
                dialog.dismiss();
            }
        });
    }
}
