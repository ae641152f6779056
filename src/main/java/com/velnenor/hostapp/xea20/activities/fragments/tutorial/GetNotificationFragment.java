package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hostapp.xea20.R;

import jp.co.draratro.agent.client.activities.WizardControls;

/**
 * Setup step that asks for notification access, so that incoming notifications can be read out.
 * Its button opens the system's notification access screen; once access is granted the step
 * offers Next, otherwise Skip.
 */
public class GetNotificationFragment extends BaseTutorialFragment {

    public static final String BACK_STACK_NAME = GetNotificationFragment.class.getSimpleName();

    private static final String SETTING_ENABLED_NOTIFICATION_LISTENERS =
            "enabled_notification_listeners";

    private View mGotoSettingButton;

    private TextView mStateText;

    /**
     * Returns whether this app is an enabled notification listener.
     */
    private static boolean hasNotificationAccess(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                SETTING_ENABLED_NOTIFICATION_LISTENERS);
        return listeners != null && listeners.contains(context.getPackageName());
    }

    @Override
    public void hideTutorialContents() {
        // NOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_get_notification, container, false);
        mStateText = (TextView) view.findViewById(R.id.get_notification_state_text);
        mGotoSettingButton = view.findViewById(R.id.get_notification_goto_setting_button);
        mGotoSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a grant made in the settings screen shows on return.
        Activity activity = getActivity();
        boolean hasAccess = hasNotificationAccess(activity);
        mStateText.setText(hasAccess
                ? R.string.get_notification_granted_txt : R.string.get_notification_request_txt);
        mGotoSettingButton.setVisibility(hasAccess ? View.GONE : View.VISIBLE);
        if (activity instanceof WizardControls) {
            WizardControls controls = (WizardControls) activity;
            controls.setBackButtonState(true, true);
            controls.setNextButtonState(hasAccess, hasAccess);
            controls.setSkipButtonState(!hasAccess, !hasAccess);
            controls.setDoneButtonState(false, false);
            controls.setStepIndicatorState(true);
        }
    }
}
