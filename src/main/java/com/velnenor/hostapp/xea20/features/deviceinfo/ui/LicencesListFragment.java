/*
 * Lists licence titles loaded from resources and opens LicenceActivity with the chosen licence
 * text. On attach, the adapter is created and filled from two paired resource arrays. One title
 * gets its text assembled from several string resources instead of taking a slot in the licence
 * array.
 */
package com.velnenor.hostapp.xea20.features.deviceinfo.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Licences.
 */
public class LicencesListFragment extends ListFragment {

    /**
     * The extras key shared with LicenceFragment, which reads the licence text back under the same
     * name.
     */
    public static final String LICENCE_EXTRA = "LICENCE_EXTRA";

    private LicencesAdapter mLicencesAdapter;

    private static class LicencesAdapter extends ArrayAdapter<LicenceItem> {
        private final LayoutInflater mLayoutInflater;

        /**
         * Constructor
         * @param context Context
         */
        LicencesAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            ViewHolder listItemViewHolder;
            if (convertView == null) {
                listItemViewHolder = new ViewHolder();
                // Every row uses the single-line layout and shows only the title. The licence text
                // is kept in the item for the click handler.
                row = mLayoutInflater.inflate(
                        R.layout.material_preference_single_line, parent, false);
                listItemViewHolder.title = (TextView) row.findViewById(android.R.id.title);
                row.setTag(listItemViewHolder);
            } else {
                row = convertView;
                listItemViewHolder = (ViewHolder) convertView.getTag();
            }

            LicenceItem licenceItem = getItem(position);
            if (licenceItem != null) {
                String title = licenceItem.getTitle();
                // A null title leaves the recycled row's previous text in place.
                if (title != null) {
                    listItemViewHolder.title.setText(title);
                }
            }

            return row;
        }
    }

    private static class ViewHolder {
        TextView title;
    }

    private static class LicenceItem {
        private final String mTitle;
        private final String mLicence;

        LicenceItem(String title, String licence) {
            mTitle = title;
            mLicence = licence;
        }

        String getLicence() {
            return mLicence;
        }

        String getTitle() {
            return mTitle;
        }
    }

    /**
     * Runs from onAttach, after super has attached the activity, so loadLicences can read
     * resources through getActivity().
     */
    private void initializeFragment(Context context) {
        mLicencesAdapter = new LicencesAdapter(context);
        setListAdapter(mLicencesAdapter);
        loadLicences();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API level M, onAttach(Context) dispatches to this method, so the version check
        // keeps initialization to a single run.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            initializeFragment(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initializeFragment(context);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked item's licence text is passed as an Intent extra under LICENCE_EXTRA.
        LicenceItem licencesListItem = (LicenceItem) getListView()
                .getItemAtPosition(position);
        Intent licenceIntent = new Intent(getActivity(), LicenceActivity.class);
        licenceIntent.putExtra(LICENCE_EXTRA, licencesListItem.getLicence());
        getActivity().startActivity(licenceIntent);
    }


    /**
     * Creates String for Spritzer licence
     * @return the concatenation of the Spritzer licence strings.
     */
    private String getSpritzerString() {
        // The five strings are appended in this order with no separator between them.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.spritzer_oss_licence_generic));
        stringBuilder.append(getString(R.string.spritzer_oss_licence_nuttx));
        stringBuilder.append(getString(R.string.spritzer_oss_licence_nuttx_apps));
        stringBuilder.append(getString(R.string.spritzer_oss_licence_add_on_nuttx));
        stringBuilder.append(getString(R.string.spritzer_oss_licence_binary_firmwares));
        return stringBuilder.toString();
    }

    /**
     * Loads the licence titles and texts from resources into the adapter.
     */
    private void loadLicences() {
        // Titles and licence texts are paired by index, except for the Spritzer title, which takes
        // no slot in the licence array. For example, titles [A, Spritzer, B] give A licences[0]
        // and B licences[1].
        List<LicenceItem> licencesList = new ArrayList<>();
        TypedArray titlesArray = getActivity().getResources().obtainTypedArray(
                R.array.licences_titles);
        TypedArray licencesArray = getActivity().getResources().obtainTypedArray(
                R.array.licences);

        //License count to get licence from "licences String array"
        int licenceCount = 0;

        // licenceCount advances only for titles other than Spritzer, which keeps the licence array
        // aligned with the titles.
        for (int i = 0; i <  titlesArray.length(); i++) {
            String title = titlesArray.getString(i);
            if (title == null) {
                // A null title stops loading before the adapter is filled, so the list stays as it
                // was.
                return;
            }

            String licences;
            if (title.equals(getString(R.string.spritzer_oss_licence_title))) {
                licences = getSpritzerString();
            } else {
                licences = licencesArray.getString(licenceCount);
                licenceCount++;
            }

            LicenceItem licencesListItem = new LicenceItem(title, licences);
            licencesList.add(licencesListItem);
        }

        // TypedArrays are recycled after use so the framework can reuse them.
        titlesArray.recycle();
        licencesArray.recycle();

        // Clearing first means a second load replaces the list instead of appending duplicates.
        mLicencesAdapter.clear();
        mLicencesAdapter.addAll(licencesList);
    }
}
