package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.OnboardingActivity;
import com.velnenor.hostapp.xea20.activities.SetupState;

/**
 * The first screen of a first start: its button begins the setup with the onboarding (pairing).
 * The welcome activity stays below and closes once the tutorial is completed.
 */
public class GetStartedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_get_started, container, false);
        view.findViewById(R.id.get_started_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupState.getInstance(getActivity()).setShouldContinueSetup(true);
                startActivity(new Intent(getActivity(), OnboardingActivity.class));
            }
        });
        return view;
    }
}
