/*
 * Shows the how-to-use guide, whose entries change with the current language and country. onCreate
 * loads the XML and keeps references to the groups and to the how-to-speak entry. onResume then
 * re-applies visibility each time the screen returns, so the shown entries follow a language
 * change made while the app was away. onViewCreated removes the list dividers.
 */
package com.velnenor.hostapp.xea20.activities.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.ListView;

import com.velnenor.hdl.uicomponents.preference.MaterialPreferenceFragment;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.PhoneUtil;
import com.velnenor.hostapp.xea20.util.SpotUtil;

public class HowToUseFragment extends MaterialPreferenceFragment {

    private PreferenceGroup mDailyAssistPreferenceGroup;
    private PreferenceGroup mAttPreferenceGroup;
    /**
     * Kept as a field so it can be added back after removal; findPreference cannot find it once it
     * is out of the tree.
     */
    private Preference mHowToSpeakPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.how_to_use_preference);
        mDailyAssistPreferenceGroup = (PreferenceGroup) findPreference(getString(R.string.pref_key_category_daily_assist));
        mHowToSpeakPreference = findPreference(getString(R.string.pref_key_how_to_speak));
        mAttPreferenceGroup = (PreferenceGroup) findPreference(getString(R.string.pref_key_category_att));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entry is shown only for Japanese. Re-checking on each resume lets it be added or
        // removed in either direction.
        if (!SpotUtil.isLanguageJapanese(getActivity())) {
            mDailyAssistPreferenceGroup.removePreference(mHowToSpeakPreference);
        } else {
            mDailyAssistPreferenceGroup.addPreference(mHowToSpeakPreference);
        }
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(getActivity())) {
            // Empties the group and then removes it from the screen, so no empty category header
            // is left. It is never added back in this class.
            mAttPreferenceGroup.removeAll();
            getPreferenceScreen().removePreference(mAttPreferenceGroup);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Both calls together remove the separator lines between guide entries.
        listView.setDividerHeight(0);
        listView.setDivider(null);
    }
}
