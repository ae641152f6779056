/*
 * Runs the daily assist settings screen and gates the weather forecast item behind a usage consent
 * dialog. A click on the weather item toggles it directly if consent was given before; otherwise
 * it shows the agreement dialog from VoiceAssistantDialogCreator. mDialogCallBack then toggles the
 * item on "allow". A shared-preferences listener, registered in onCreate and removed in onDestroy,
 * recolors the row checkboxes whenever the master enabled key changes. onViewCreated adds a custom
 * footer to the list.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.DailyAssistPreference;
import com.velnenor.hostapp.xea20.activities.dialog.VoiceAssistantDialogCreator;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;
import com.velnenor.hostapp.xea20.util.ViewUtil;

public class DailyAssistSettingsFragment extends PreferenceFragment {

    private SharedPreferences mPreferences;
    private DailyAssistPreference mWeatherForecastPreference;
    private final VoiceAssistantDialogCreator mDialogCreator = new VoiceAssistantDialogCreator();

    /**
     * Reacts only to the weather forecast key; clicks on other daily assist items fall through
     * with no action here.
     */
    private final DailyAssistPreference.OnDailyAssistPreferenceClickListener mClickListener = new DailyAssistPreference.OnDailyAssistPreferenceClickListener() {
        @Override
        public void onClicked(DailyAssistPreference preference) {
            String preferenceKey = preference.getKey();
            if (preferenceKey.equals(getString(R.string.pref_key_daily_assist_item_weather_forecast))) {
                View hostActivityView = getView();
                Activity activity = getActivity();
                // Returns early if the fragment is no longer attached or has no view, because the
                // lookups below need both.
                if (hostActivityView == null || activity == null) {
                    return;
                }

                // Already consented: toggle the row at once. Not yet: ask first, and the toggle
                // happens later in mDialogCallBack.onPositiveClicked.
                if (DailyAssistSettingsUtil.isFirstAllowedAccuWeatherUsage(activity)) {
                    View view = hostActivityView.findViewById(R.id.list_item_layout_weather_forecast);
                    mWeatherForecastPreference.forceClick(view);
                } else {
                    Dialog dialog = mDialogCreator.create(activity, VoiceAssistantDialogCreator.DialogType.ACCUWEATHER_USAGE_AGREEMENT,
                            mDialogCallBack);
                    // The dialog is newly created on each click, so the isShowing check is a
                    // guard, and show is what normally runs.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        }
    };

    /**
     * Runs after the dialog creator has already stored the consent flags. The view and activity
     * checks matter because the user may answer after the fragment's view is gone.
     */
    private final VoiceAssistantDialogCreator.DialogCallback mDialogCallBack = new VoiceAssistantDialogCreator.DialogCallback() {
        @Override
        public void onPositiveClicked() {
            View hostActivityView = getView();
            Activity activity = getActivity();
            if (hostActivityView == null || activity == null) {
                return;
            }

            View view = hostActivityView.findViewById(R.id.list_item_layout_weather_forecast);
            // Performs the toggle the user first asked for, using the weather row's view. Writing
            // the first-allowed flag afterwards means later clicks on the weather item skip the
            // dialog.
            mWeatherForecastPreference.forceClick(view);
            DailyAssistSettingsUtil.putFirstAllowAccuWeatherUsageSetting(activity, true);
        }

        // Intentionally empty: on deny the dialog creator has already cleared the consent and the
        // weather item settings.
        @Override
        public void onNegativeClicked() {
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the master enabled key matters; for example, switching it to false greys out
            // every visible row checkbox.
            if (key.equals(getString(R.string.pref_key_daily_assist_enabled))) {
                boolean enabled = sharedPreferences.getBoolean(key, false);
                enabledAllCheckBox(enabled);
            }
        }
    };


    /**
     * ListView children are only the rows currently on screen, so only those are recolored. Rows
     * without a settings_checkbox, such as the footer, are skipped by the null check.
     */
    private void enabledAllCheckBox(boolean enabled) {
        ListView listView = (ListView) getActivity().findViewById(android.R.id.list);
        for (int i = 0; i < listView.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) listView.getChildAt(i).findViewById(R.id.settings_checkbox);
            if (checkBox != null) {
                ViewUtil.setCompoundButtonColor(getActivity(), checkBox, enabled);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.daily_assist_settings_preference);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // the fragment instance.
        mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

        DailyAssistPreference newsHeadlinesPreference = (DailyAssistPreference) findPreference(getString(R.string.pref_key_daily_assist_item_news_headlines));
        // The news headlines title depends on the installed language rather than a fixed string
        // resource.
        newsHeadlinesPreference.setTitle(DailyAssistSettingsUtil.getNewsHeadLinesTextFromInstalledLanguage(getActivity()));

        mWeatherForecastPreference = (DailyAssistPreference) findPreference(getString(R.string.pref_key_daily_assist_item_weather_forecast));
        mWeatherForecastPreference.setClickListener(mClickListener);

        // Puts the app name into the trigger description through the string's format argument.
        String summary = getString(R.string.host_strings_context_based_trigger_desc_txt, getString(R.string.app_name));
        Preference timingIntelligenceTriggerPref = findPreference(getString(R.string.pref_key_daily_assist_timing_intelligence_trigger));
        timingIntelligenceTriggerPref.setSummary(summary);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add footer view to customize the footer.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        View footerLayout = getActivity().getLayoutInflater().inflate(R.layout.footer_daily_assist, listView, false);
        listView.addFooterView(footerLayout);
    }
}
