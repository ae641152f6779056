package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea20.R;

/**
 * Last onboarding page: the earphone is connected. Next, or a tap on the earphone's image, goes
 * on with the setup.
 */
public class ConnectedFragment extends BaseConnectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_connected, container, false);
        view.findViewById(R.id.connected_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectionTipsClickListener listener = getTipsClickListener();
                if (listener != null) {
                    listener.onConnectedImageClicked();
                }
            }
        });
        return view;
    }

    @Override
    boolean isNextButtonShown() {
        return true;
    }
}
