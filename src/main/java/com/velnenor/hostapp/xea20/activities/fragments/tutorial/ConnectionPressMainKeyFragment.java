package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea20.R;

/**
 * Pairing tips page: hold the main key to put the earphone in pairing mode; a link opens the
 * online support page.
 */
public class ConnectionPressMainKeyFragment extends BaseConnectionFragment {

    public static final String BACK_STACK_NAME = ConnectionPressMainKeyFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_connection_press_main_key, container, false);
        view.findViewById(R.id.connection_open_support_page).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConnectionTipsClickListener listener = getTipsClickListener();
                        if (listener != null) {
                            listener.onOpenSupportPageClicked();
                        }
                    }
                });
        return view;
    }
}
