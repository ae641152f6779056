package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea20.R;

/**
 * First onboarding page: take the earphone out of its case and put it on; a link leads to the
 * pairing tips.
 */
public class ConnectionTakeOutFragment extends BaseConnectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateWithPairingTips(inflater, container, R.layout.frag_connection_take_out);
    }
}
