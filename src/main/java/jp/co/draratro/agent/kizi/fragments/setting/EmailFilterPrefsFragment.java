/*
 * Holds a one-checkbox preference screen that turns email filtering on or off and keeps the host
 * activity's controls in step with it. onCreate loads the preferences XML; onViewCreated gets the
 * setting controller from the activity, finds the checkbox by its PrefKey, gives it a switch
 * widget and installs a change listener. Each change is saved through the controller, retitles the
 * checkbox with colored on or off text, enables or disables editing and swaps which activity views
 * are shown. onResume reapplies the title and view choice from the stored state, and every step
 * relies on the activity stored at attach.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import jp.co.draratro.agent.client.AppResource.ColorRes;
import jp.co.draratro.agent.client.AppResource.Layout;
import jp.co.draratro.agent.client.AppResource.StringRes;
import jp.co.draratro.agent.client.AppResource.XmlRes;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.util.LanguageUtils;
import jp.co.draratro.agent.kizi.activities.EmailFilterSettingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment to show Mail Filter Setting.
 */
public class EmailFilterPrefsFragment extends PreferenceFragment implements ModelEventObserver {

    /**
     * Keys to read/write preference value.
     */
    public enum PrefKey {
        /**
         * This string must match the key in the preferences XML, since onViewCreated finds the
         * checkbox with it.
         */
        PREF_EMAIL_FILTER_FUNCTION("prefkey_email_filter_function_setting");

        private String mKey;

        private PrefKey(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    private EmailFilterSettingActivity activity;

    private CheckBoxPreference filterPreference;

    private SettingController mailFilterController;

    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterPrefsFragment.class);

    /**
     * Builds the checkbox title from the on or off string resource, colored with the primary white
     * font color from index 0 to the end of the text.
     */
    private SpannableString buildStatusText(boolean value) {
        SpannableString status = new SpannableString(
                getString(value ? StringRes.sagent_item_on : StringRes.sagent_item_off));
        status.setSpan(
                new ForegroundColorSpan(
                        LanguageUtils.getColorCompat(activity, ColorRes.sagent_font_primary_white)),
                0, status.length(), 0);

        return status;
    }

    /**
     * function for the project Android M
     */
    private void storeActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        this.activity = EmailFilterSettingActivity.class.cast(activity);
    }

    public boolean isChecked() {
        // Reads the checkbox directly, so it only works after onViewCreated has assigned
        // filterPreference; before that it throws NullPointerException.
        return filterPreference.isChecked();
    }

    /**
     * function for the project Android M
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // From API 23 the Context overload stores the activity, so returning here avoids a second
        // store; older releases store it through this overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        storeActivity(activity);
    }

    /**
     * function for the project Android M
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        storeActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onViewCreated, because findPreference there only finds the checkbox once
        // this resource has been loaded.
        addPreferencesFromResource(XmlRes.sagent_email_filter_setting);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        mLogger.debug("onResume() is called.");
        super.onResume();

        // Set title of the switch preference.
        filterPreference.setTitle(buildStatusText(filterPreference.isChecked()));

        // Refresh the function switch.
        activity.refreshFunctionSwitch();

        activity.hideSettingsRoot();

        // With filtering on, the activity hides the floating button and shows the root; with it
        // off, the reverse. The change listener below applies the same rule.
        if (isChecked()) {
            activity.hideFabShowRoot();
        } else {
            activity.showFabHideRoot();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set a controller to change setting.
        mailFilterController =
                (SettingController) activity.getController(ControllerRegistry.ControllerType.SETTING);

        // Update preference view.
        filterPreference =
                (CheckBoxPreference) findPreference(PrefKey.PREF_EMAIL_FILTER_FUNCTION.getKey());
        // Replaces the default checkbox widget with a switch layout; the checked state and key
        // stay the same.
        filterPreference.setWidgetLayoutResource(Layout.sagent_app_compat_switch_dark_preference);
        filterPreference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Going through toString turns the Boolean into "true" or "false"; any
                        // other text would parse to false.
                        boolean checked = Boolean.parseBoolean(newValue.toString());
                        mLogger.debug("onPreferenceChange is called. checked=" + checked);

                        // Save the setting.
                        mailFilterController.setMailFilter(checked);

                        // Update layout.
                        preference.setTitle(buildStatusText(checked));

                        // Editing follows the new value, so unchecking the switch disables editing
                        // in the activity.
                        activity.setEditEnabled(checked);

                        activity.hideSettingsRoot();

                        if (checked) {
                            activity.hideFabShowRoot();
                        } else {
                            activity.showFabHideRoot();
                        }

                        // Returning true lets the preference keep the new checked value; returning
                        // false would reject it and leave the checkbox unchanged.
                        return true;
                    }
                });
    }
}
