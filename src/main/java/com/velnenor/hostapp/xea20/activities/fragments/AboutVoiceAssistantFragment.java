/*
 * Shows the voice assistant's about screen, which has two preference entries: one opens a privacy
 * policy dialog and one starts the open-source license activity. onCreate inflates the preference
 * XML, looks up both entries by their string keys and attaches one shared click listener. That
 * listener tells the entries apart by reference identity, so the two fields must be filled before
 * any click arrives.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hdl.uicomponents.preference.MaterialNoSubheaderPreferenceFragment;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.PersonalDataUtil;

import jp.co.draratro.agent.kizi.activities.AboutLicenseActivity;

public class AboutVoiceAssistantFragment extends MaterialNoSubheaderPreferenceFragment {

    /**
     * Returns true for the two known preferences to mark the click as handled. For any other
     * preference it returns false, so the default preference handling still runs.
     */
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mPrivacyPolicyPreference == preference) {
                openPrivacyPolicy();
            } else if (mOpenSourceLicensePreference == preference) {
                startActivity(new Intent(getActivity(), AboutLicenseActivity.class));
            } else {
                return false;
            }
            return true;
        }
    };

    private Preference mPrivacyPolicyPreference;
    private Preference mOpenSourceLicensePreference;

    /**
     * Builds a fresh dialog on every call. PersonalDataUtil fills the description view with its
     * link content before the dialog is shown, and OK is given no listener of its own.
     */
    private void openPrivacyPolicy() {
        View dialogView = View.inflate(getActivity(), R.layout.layout_voice_assistant_privacy_policy_dialog, null);
        TextView descriptionView = (TextView) dialogView.findViewById(R.id.privacy_policy_description);
        PersonalDataUtil.setPersonalDataLink(getActivity(), descriptionView);

        MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.host_strings_privacy_dialogue_title_txt).setView(dialogView).setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below. Without it the lookups return null and
        // setting the listener fails.
        addPreferencesFromResource(R.xml.about_voice_assistant_preference);

        mPrivacyPolicyPreference = findPreference(getString(R.string.pref_key_privacy_policy));
        mPrivacyPolicyPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        mOpenSourceLicensePreference = findPreference(getString(R.string.pref_key_open_source_license));
        mOpenSourceLicensePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }
}
