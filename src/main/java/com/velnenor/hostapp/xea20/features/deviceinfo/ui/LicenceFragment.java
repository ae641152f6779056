/*
 * Displays one licence, passed as HTML under LicencesListFragment.LICENCE_EXTRA in the fragment
 * arguments, rendered into a TextView.
 */
package com.velnenor.hostapp.xea20.features.deviceinfo.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;

/**
 * A simple fragment for viewing a licence.
 */
public class LicenceFragment extends Fragment {

    private TextView mLicenceText;
    private String mLicence;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle args) {
        View view = inflater.inflate(R.layout.licence_text, parent, false);
        mLicenceText = (TextView) view.findViewById(R.id.licence_text);
        return view;
    }

    public static LicenceFragment newInstance(Bundle args) {
        LicenceFragment licencesListFragment = new LicenceFragment();
        licencesListFragment.setArguments(args);
        return licencesListFragment;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Caches the licence as soon as arguments are set. A null bundle throws here, because
        // getString is called on it directly.
        mLicence = args.getString(LicencesListFragment.LICENCE_EXTRA);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the cached copy is missing when the view is created, the licence is read again from
        // the stored arguments.
        if (mLicence == null) {
            mLicence = getArguments().getString(LicencesListFragment.LICENCE_EXTRA);
        }
        // Html.fromHtml turns the licence markup into styled text before it is shown.
        mLicenceText.setText(Html.fromHtml(mLicence));
    }
}
