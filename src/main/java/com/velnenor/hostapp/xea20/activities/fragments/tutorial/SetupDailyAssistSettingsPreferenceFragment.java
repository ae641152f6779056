/*
 * Preference screen for the daily assist items, built from an XML resource. It puts a usage
 * agreement dialog in front of turning on the weather forecast item. The weather preference sends
 * an enabling tap to mClickListener. If the agreement flag is already stored, the listener toggles
 * the row directly; otherwise it shows the dialog. A positive answer in the dialog toggles the row
 * and stores the flag, so later taps skip the dialog. onCreate also sets the news headlines title
 * from the selected TTS language.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velnenor.hdl.uicomponents.preference.MaterialNoSubheaderPreferenceFragment;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.dialog.VoiceAssistantDialogCreator;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;

public class SetupDailyAssistSettingsPreferenceFragment extends MaterialNoSubheaderPreferenceFragment {

    private final VoiceAssistantDialogCreator mDialogCreator = new VoiceAssistantDialogCreator();

    private SetupDailyAssistWeatherForecastPreference mWeatherForecastPreference;

    private final SetupDailyAssistWeatherForecastPreference.OnSetupDailyAssistWeatherPreferenceClickListener mClickListener
            = new SetupDailyAssistWeatherForecastPreference.OnSetupDailyAssistWeatherPreferenceClickListener() {
        @Override
        public void onClicked(SetupDailyAssistWeatherForecastPreference preference) {
            // Only the weather forecast key is handled, and any other preference calling this
            // listener is ignored.
            String weatherForecastKey = getString(R.string.pref_key_daily_assist_item_weather_forecast);
            String preferenceKey = preference.getKey();

            if (!preferenceKey.equals(weatherForecastKey)) {
                return;
            }

            View rootView = getView();
            if (rootView == null) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Once the agreement has been stored, forceClick toggles the row straight away and
            // skips the preference's own gate.
            if (DailyAssistSettingsUtil.isFirstAllowedAccuWeatherUsage(activity)) {
                // forceClick looks up the checkbox inside this view, so the row layout must
                // contain it.
                View weatherForecastLayout = rootView.findViewById(R.id.list_item_layout_weather_forecast);
                mWeatherForecastPreference.forceClick(weatherForecastLayout);
            } else {
                Dialog dialog = mDialogCreator.create(activity,
                        VoiceAssistantDialogCreator.DialogType.ACCUWEATHER_USAGE_AGREEMENT, mDialogCallBack);

                // A null dialog or one already on screen means nothing is shown, so the tap has no
                // effect.
                if (dialog == null) {
                    return;
                }

                if (dialog.isShowing()) {
                    return;
                }

                dialog.show();
            }
        }
    };

    private final VoiceAssistantDialogCreator.DialogCallback mDialogCallBack
            = new VoiceAssistantDialogCreator.DialogCallback() {
        @Override
        public void onPositiveClicked() {
            View rootView = getView();
            if (rootView == null) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            View weatherForecastLayout = rootView.findViewById(R.id.list_item_layout_weather_forecast);
            // The row is toggled before the flag is saved, and both depend on the view and
            // activity still existing.
            mWeatherForecastPreference.forceClick(weatherForecastLayout);

            DailyAssistSettingsUtil.putFirstAllowAccuWeatherUsageSetting(activity, true);
        }

        @Override
        public void onNegativeClicked() { }
    };

    public SetupDailyAssistSettingsPreferenceFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setup_daily_assist_settings_preference);

        // The cast requires the XML to declare this key with the weather preference type.
        mWeatherForecastPreference
                = (SetupDailyAssistWeatherForecastPreference) findPreference(
                        getString(R.string.pref_key_daily_assist_item_weather_forecast));

        // The listener is attached here, before the rows are bound, because the weather preference
        // calls it whenever an unchecked box is tapped.
        mWeatherForecastPreference.setClickListener(mClickListener);

        SetupDailyAssistPreference newsHeadlinesPreference =
                (SetupDailyAssistPreference) findPreference(
                        getString(R.string.pref_key_daily_assist_item_news_headlines));

        // The news headlines title depends on the selected TTS language rather than a fixed
        // resource.
        String newsHeadlinesTitle = DailyAssistSettingsUtil.getNewsHeadLinesTextFromSelectedTtsLanguage(getActivity());
        newsHeadlinesPreference.setTitle(newsHeadlinesTitle);
    }
}
