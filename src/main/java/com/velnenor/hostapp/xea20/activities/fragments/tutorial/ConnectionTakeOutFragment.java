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
        View view = inflater.inflate(R.layout.frag_connection_take_out, container, false);
        view.findViewById(R.id.connection_tips_for_pairing).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConnectionTipsClickListener listener = getTipsClickListener();
                        if (listener != null) {
                            listener.onTipsForPairingClicked();
                        }
                    }
                });
        return view;
    }
}
