/*
 * Shows a single-choice dialog for picking which navigation app the agent uses, and saves the pick
 * as soon as a radio button is chosen. The constructor takes the setting controller and
 * user-setting model from the activity. show() resolves radio buttons and status labels by name,
 * preselects the stored choice, and greys out the first two apps when the selector reports them
 * missing. Choosing a button updates the preference summary, the model and the controller, then
 * closes the dialog.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.activities.ClientActivity;
import jp.co.draratro.agent.client.controller.ControllerRegistry.ControllerType;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.misc.NaviAppSelector;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

/**
 * This class represents the Navi-Application dialog.<br>
 */
public class NaviAppDialog {

    /**
     * Supplies resources, views, the controller and the model; mContext is used only for its
     * package name when resolving ids by name.
     */
    private ClientActivity activity;
    private Context mContext;

    private SettingController naviController;
    private KiziUserSettingModel userSettingModel;
    private NaviAppSelector naviAppChecker;
    private Preference preference;

    /**
     * Construct the navigation app dialog.
     *
     * @param activity activity of the setting.
     * @param preference Preference obj of the dialog
     * @param naviAppChecker Application checker
     */
    public NaviAppDialog(ClientActivity activity, Preference preference,
            NaviAppSelector naviAppChecker) {
        this.activity = activity;
        this.mContext = this.activity.getApplicationContext();
        this.naviController = (SettingController) this.activity
                .getController(ControllerType.SETTING);
        this.userSettingModel = (KiziUserSettingModel) this.activity
                .getModel(ModelType.USER_SETTING);
        this.preference = preference;
        this.naviAppChecker = naviAppChecker;
    }

    /**
     * Show dialog
     */
    public void show() {
        // The two arrays are parallel: entry i of the ids array names radio button i, and entry i
        // of the status ids array names the label beside it. Both are turned into view ids at run
        // time with getIdentifier.
        final String[] navi_app_ids = activity.getResources().
                getStringArray(AppResource.ArrayRes.sagent_navi_app_id);

        final String[] navi_app_status_ids = activity.getResources().
                getStringArray(AppResource.ArrayRes.sagent_navi_app_status_id);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(AppResource.Layout.sagent_dialog_set_naviapp,
                (ViewGroup) activity.findViewById(AppResource.Id.layout_root));

        final RadioGroup naviApp =
                (RadioGroup) view.findViewById(AppResource.Id.sagent_naviapp_radiogroup);

        // Both arrays are sized by the ids array, so the status ids array must be at least as long
        // or the loop below will overrun it.
        final RadioButton[] naviAppList = new RadioButton[navi_app_ids.length];
        final TextView[] naviAppStatusList = new TextView[navi_app_ids.length];

        for (int i = 0; i < navi_app_ids.length; i++) {
            naviAppList[i] = (RadioButton) view.findViewById(activity.getResources().
                    getIdentifier(navi_app_ids[i], "id", mContext.getPackageName()));

            naviAppStatusList[i] = (TextView) view.findViewById(activity.getResources().
                    getIdentifier(navi_app_status_ids[i], "id", mContext.getPackageName()));

        }

        // Must be -1 or a valid index into navi_app_ids, since it is used directly as an array
        // index below.
        int option_settings = userSettingModel.getNaviApp();

        // -1 means no navigation app is selected
        if (option_settings != -1) {
            naviApp.check(activity.getResources()
                    .getIdentifier(navi_app_ids[option_settings], "id", mContext.getPackageName()));
        } else {
            naviApp.clearCheck();
        }

        // Only buttons 0 and 1 are enabled or disabled here. A missing app gets a disabled button
        // and the not-installed text; an installed one gets an empty status so no text shows.
        if (naviAppChecker.hasFirstNaviApp()) {
            naviAppList[0].setEnabled(true);
            naviAppStatusList[0].setText("");
        } else {
            naviAppList[0].setEnabled(false);
            naviAppStatusList[0]
                    .setText(activity.getString(AppResource.StringRes.sagent_dlg_naviapp_notinst));
        }

        if (naviAppChecker.hasSecondNaviApp()) {
            naviAppList[1].setEnabled(true);
            naviAppStatusList[1].setText("");
        } else {
            naviAppList[1].setEnabled(false);
            naviAppStatusList[1]
                    .setText(activity.getString(AppResource.StringRes.sagent_dlg_naviapp_notinst));
        }

        // dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
        dialogBuilder.setTitle(AppResource.StringRes.sagent_dlg_naviapp_title);
        dialogBuilder.setView(view);

        // The listener is empty because the builder's button already closes the dialog; cancelling
        // leaves the stored choice unchanged.
        dialogBuilder.setNegativeButton(AppResource.StringRes.sagent_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        // Attached only after the stored choice has been checked, so preselecting does not save
        // anything or close the dialog.
        naviApp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioIsChecked = (RadioButton) view.findViewById(
                        naviApp.getCheckedRadioButtonId());
                // The match is made on the button's label, not its id, so each label must equal
                // the entries array at the same index. For example, a button whose text equals
                // entries[1] stores NAVI_APP_INDICES[1] in both the model and the controller.
                String selectedStr = radioIsChecked.getText().toString();
                preference.setSummary(selectedStr);

                for (int i = 0; i < navi_app_ids.length; i++) {
                    if (selectedStr.equals(activity.getResources()
                            .getStringArray(AppResource.ArrayRes.sagent_navi_app_entries)[i])) {
                        userSettingModel.setNaviApp(NaviAppSelector.NAVI_APP_INDICES[i]);
                        naviController.setMapApp(NaviAppSelector.NAVI_APP_INDICES[i]);
                    }
                }
                // Any change of selection closes the dialog, so there is no OK button.
                dialog.dismiss();
            }
        });
    }
}
