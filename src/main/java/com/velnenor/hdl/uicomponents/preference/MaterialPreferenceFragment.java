package com.velnenor.hdl.uicomponents.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

/**
 * Preference screen laid out edge to edge in the material style: the list has no side padding,
 * so category subheaders and rows line up with the toolbar.
 */
public class MaterialPreferenceFragment extends PreferenceFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
            listView.setClipToPadding(false);
        }
    }
}
