package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea20.R;

/**
 * Onboarding page shown while the earphone is still being searched for; a link leads to the
 * pairing tips.
 */
public class ConnectionSearchingFragment extends BaseConnectionFragment {

    public static final String BACK_STACK_NAME = ConnectionSearchingFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateWithPairingTips(inflater, container, R.layout.frag_connection_searching);
    }
}
