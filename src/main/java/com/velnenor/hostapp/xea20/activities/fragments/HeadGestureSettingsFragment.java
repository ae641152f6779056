/*
 * Shows the head gesture settings screen under a custom, non-selectable list header. If the
 * country does not support anytime talk, the matching preference is removed from the nod and swing
 * category. The list setup is in onViewCreated because it needs the inflated ListView, and the
 * preferences it edits come from the XML loaded in onCreate.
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

public class HeadGestureSettingsFragment extends MaterialPreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.head_gesture_settings_preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add header view to customize the header.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        View headerLayout = getActivity().getLayoutInflater().inflate(R.layout.frag_header_head_gesture, listView, false);
        // Passing false makes the header non-selectable, so taps on it are ignored. Header
        // dividers are disabled on the next line so no line appears below it.
        listView.addHeaderView(headerLayout, null, false);
        listView.setHeaderDividersEnabled(false);

        // The removal happens on each view creation. It only touches the preference tree loaded in
        // onCreate, so the entry stays out until the fragment is recreated.
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(getActivity())) {
            PreferenceGroup nodSwingCategory = (PreferenceGroup) findPreference(
                    getString(R.string.preference_key_head_gesture_category_nod_swing));
            Preference anytimeTalkPreference = findPreference(
                    getString(R.string.preference_key_head_gesture_response_to_anytime_talk));
            nodSwingCategory.removePreference(anytimeTalkPreference);
        }
    }

}
