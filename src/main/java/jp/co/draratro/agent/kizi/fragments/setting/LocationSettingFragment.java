/*
 * Shows the location settings screen: a GPS checkbox and a row leading to the manual picker, whose
 * summary shows the stored area name. The GPS flag lives in the KiziUserSettingModel, and
 * toggleManualArea pushes either empty strings (GPS on) or the stored manual area (GPS off) to the
 * SettingController. Setup needs the host from onAttach and the controller and model from
 * onViewCreated before initLocationSettingLayout runs. It runs again on every onResume, so the
 * summary and the controller pick up an area chosen in the picker.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.SettingController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.activities.LocationManualSettingActivity;
import jp.co.draratro.agent.kizi.activities.LocationSettingActivity;
import jp.co.draratro.agent.kizi.misc.AreaPreferences;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implement location-setting screen.
 *
 */
public class LocationSettingFragment extends PreferenceFragment {

    private final Logger mLogger = LoggerFactory.getLogger(LocationSettingFragment.class);

    /**
     * Preference key.<br>
     * <br>
     */
    public enum PrefKey {

        /** GPS preference key. */
        PREF_GPS("prefkey_gps_setting"),

        /** location preference key. */
        PREF_LOCATION("prefkey_loc_manual_setting");

        /** Key name. */
        private final String mKey;

        /**
         * Constructor.
         *
         * @param key Key string
         */
        PrefKey(String key) {
            mKey = key;
        }

        /**
         * Get Key name.
         *
         * @return Key name
         */
        public String getKey() {
            return mKey;
        }
    }

    /**
     * Holds the GPS flag; read when the screen is laid out and written when the checkbox changes.
     */
    private KiziUserSettingModel userSettingModel;

    private LocationSettingActivity settingActivity;

    /**
     * Set in onViewCreated; toggleManualArea calls it, so layout setup cannot run earlier.
     */
    private SettingController controller;

    /**
     * Initialize Location-Setting screen.<br>
     * <br>
     */
    private void initLocationSettingLayout() {
        mLogger.debug("initLocationSettingLayout is called.");

        // Sets the checkbox and pushes the matching location to the controller on each call, so
        // every resume sends the current choice again.
        CheckBoxPreference aSwitch1 = (CheckBoxPreference) findPreference(PrefKey.PREF_GPS.getKey());

        aSwitch1.setChecked(userSettingModel.getLocationGps());
        toggleManualArea(userSettingModel.getLocationGps());
        aSwitch1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is read from its string form, so only a value that prints
                // as "true" turns GPS on.
                boolean checked = Boolean.parseBoolean(newValue.toString());
                userSettingModel.setLocationGps(checked);
                toggleManualArea(checked);
                // Returning true lets the checkbox keep the new state.
                return true;
            }
        });

        Preference aSwitch2 = findPreference(PrefKey.PREF_LOCATION.getKey());

        // The summary is rebuilt on each call, so once the picker saves an area and this screen
        // resumes, the new name appears.
        aSwitch2.setSummary(buildLocationSummary());
        aSwitch2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the manual picker; a pick there starts this screen again and finishes the
                // picker.
                startActivity(new Intent(getActivity(), LocationManualSettingActivity.class));
                return true;
            }
        });
    }

    /**
     * build location summary.<br>
     * <br>
     */
    private String buildLocationSummary() {
        // The result is the title string, one space, then the stored area name.
        return settingActivity.getString(AppResource.StringRes.sagent_setting_loc_current_title)
                + " " + AreaPreferences.getAreaName(settingActivity);
    }

    /**
     * Toggle controlling GPS and manual location.<br>
     * <br>
     *
     * @param aSwitch GPS preference value
     */
    private void toggleManualArea(boolean aSwitch) {
        if (aSwitch) {
            // Empty detail and name are sent while GPS is on, in place of a manual area.
            controller.setWeatherLocation("", "");
            mLogger.debug("togglemManualArea setWeatherLocation \"\"");
        } else {
            controller.setWeatherLocation(AreaPreferences.getAreaDetail(settingActivity), AreaPreferences.getAreaName(settingActivity));
            mLogger.debug("togglemManualArea setWeatherLocation " + AreaPreferences.getAreaDetail(settingActivity) + " " + AreaPreferences.getAreaName(settingActivity));
        }
    }

    /**
     * Reset layout padding.<br>
     * <br>
     *
     * @param contentView inflated view
     */
    private void resetLayoutPadding(View contentView) {
        // Only the first child of a LinearLayout root loses its padding; any other root, or an
        // empty layout, is only logged.
        if (contentView != null && LinearLayout.class.isInstance(contentView)) {
            LinearLayout listView = (LinearLayout) contentView;
            if (listView.getChildCount() <= 0) {
                mLogger.error("resetLayoutPadding() Target layout not found!");
            } else {
                View child = listView.getChildAt(0);
                child.setPadding(0, 0, 0, 0);
            }
        } else {
            mLogger.error("resetLayoutPadding() Target layout not found!");
        }
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Throws ClassCastException if the host is not a LocationSettingActivity.
        settingActivity = LocationSettingActivity.class.cast(activity);
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);

        // From API 23 on, onAttach(Context) handles the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the platform calls both onAttach methods, so this early return keeps
            // onAttachActivity from running twice.
            return;
        }

        // Reached only below API 23, where onAttach(Context) is never called, so the activity has
        // to be stored here.
        onAttachActivity(activity);
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // On API 23 and later this is the only path that stores the activity.
        onAttachActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");
        super.onCreate(savedInstanceState);
        // The XML must define both PrefKey rows, since initLocationSettingLayout uses them without
        // null checks.
        addPreferencesFromResource(AppResource.XmlRes.sagent_location_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = super.onCreateView(inflater, container, savedInstanceState);
        resetLayoutPadding(inflated);
        return inflated;
    }

    @Override
    public void onResume() {
        mLogger.debug("onResume is called.");
        super.onResume();
        // Runs layout setup on every resume, so returning from the picker refreshes the summary
        // and sends the location again; on first start this follows the run in onViewCreated.
        initLocationSettingLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Controller and model are taken before initLocationSettingLayout, which uses both.
        controller = (SettingController) settingActivity.getController(ControllerRegistry.ControllerType.SETTING);
        userSettingModel = (KiziUserSettingModel) settingActivity.getModel(ModelType.USER_SETTING);
        initLocationSettingLayout();
    }
}
