package com.velnenor.hdl.uicomponents.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Material preference screen for lists without category subheaders: the rows start at the top
 * edge and are drawn without dividers.
 */
public class MaterialNoSubheaderPreferenceFragment extends MaterialPreferenceFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setPadding(0, 0, 0, listView.getPaddingBottom());
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
    }
}
