/*
 * Collects home and office addresses during setup. Each row starts LocationPickerActivity with a
 * location_type extra of 1 for home or 2 for office, and marks SetupState to continue setup. The
 * picked address is not returned to this fragment; it is read back from multi-process shared
 * preferences on every resume. AsyncLoadAddressTask reads both addresses off the main thread.
 * Then, on the main thread, it sets the wizard buttons and each row's text, color and enabled
 * state, offering Next only when both addresses are non-empty.
 */
package com.velnenor.hostapp.xea20.activities.fragments.tutorial;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.eg.xea20.client.util.MultiProcessSharedPreferencesUtil;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.LocationPickerActivity;
import com.velnenor.hostapp.xea20.activities.SetupState;

import jp.co.draratro.agent.client.activities.WizardControls;

public class InputLocationFragment extends BaseTutorialFragment {
    public static final String TAG = "input_location_fragment";
    public static final String BACK_STACK_NAME = InputLocationFragment.class.getSimpleName();
    private static final Class<InputLocationFragment> LOG_TAG = InputLocationFragment.class;

    /**
     * Row labels found in onCreateView and rewritten by AsyncLoadAddressTask after each resume.
     */
    private TextView mInputHomeTextView;
    private TextView mInputOfficeTextView;

    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    HostAppLog.d(LOG_TAG, "onBackStackChanged stack :"
                            + getChildFragmentManager().getBackStackEntryCount());
                }
            };

    @Override
    public void hideTutorialContents() {
        // NOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_voice_assistant_setup_input_location, container, false);

        LinearLayout inputHomeView = (LinearLayout)view.findViewById(R.id.input_home);
        inputHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 selects home and 2 selects office. The value travels as the location_type
                // extra, not as a result request code, since the activity is started with
                // startActivity.
                startLocationPickerActivity(1);
            }
        });

        mInputHomeTextView = getChildTextView(inputHomeView);

        LinearLayout inputOfficeView = (LinearLayout)view.findViewById(R.id.input_office);
        inputOfficeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocationPickerActivity(2);
            }
        });

        mInputOfficeTextView = getChildTextView(inputOfficeView);

        return view;
    }

    /**
     * Returns the first direct child with id text. If none matches, the last child is cast and
     * returned, and a layout with no children yields null.
     */
    private TextView getChildTextView(LinearLayout linearLayout) {
        View childView = null;

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            childView = linearLayout.getChildAt(i);
            if (R.id.text == childView.getId()) {
                return (TextView)childView;
            }
        }

        return (TextView)childView;
    }

    private void startLocationPickerActivity(int requestCode) {
        Intent intent = new Intent(getActivity(), LocationPickerActivity.class);
        intent.putExtra("location_type", requestCode);

        // No result comes back; returning to this screen fires onResume, which reloads both
        // addresses.
        startActivity(intent);

        // The continue-setup flag is set after the launch call, on every tap of either row.
        SetupState.getInstance(getActivity()).setShouldContinueSetup(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        getChildFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
        // A new task instance is created on each resume because an AsyncTask can be executed only
        // once.
        new AsyncLoadAddressTask().execute();
    }

    /**
     * The address fields are written in doInBackground and read in onPostExecute; AsyncTask makes
     * the background writes visible on the main thread.
     */
    private class AsyncLoadAddressTask extends AsyncTask<Void, Void, Void> {

        private String mHomeAddress;
        private String mOfficeAddress;

        @Override
        protected Void doInBackground(Void... params) {
            // A missing key yields the empty default, which onPostExecute treats as not set.
            mHomeAddress = MultiProcessSharedPreferencesUtil.getString(getActivity(),
                    getString(R.string.pref_key_home_address),
                    "");

            mOfficeAddress = MultiProcessSharedPreferencesUtil.getString(getActivity(),
                    getString(R.string.pref_key_office_address),
                    "");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Example: home stored and office empty gives hasAllSettings false, so Next is turned
            // off and Skip on. The home row is enabled and shows the address in the primary color,
            // while the office row is disabled and shows its prompt in the secondary color.
            boolean shouldEnableHome = !mHomeAddress.isEmpty();
            boolean shouldEnableOffice = !mOfficeAddress.isEmpty();
            boolean hasAllSettings = shouldEnableHome && shouldEnableOffice;

            // getActivity() can be null if the fragment was detached before the task finished, in
            // which case there is nothing to update.
            if (getActivity() == null) {
                return;
            }
            WizardControls tutorialControlProvider = (WizardControls)getActivity();
            // Back stays on, Done off and the step indicator shown whatever the addresses are.
            tutorialControlProvider.setBackButtonState(true, true);
            tutorialControlProvider.setNextButtonState(hasAllSettings, hasAllSettings);
            tutorialControlProvider.setSkipButtonState(!hasAllSettings, !hasAllSettings);
            tutorialControlProvider.setDoneButtonState(false, false);
            tutorialControlProvider.setStepIndicatorState(true);

            updateInputHomeTextView(shouldEnableHome);
            updateInputOfficeTextView(shouldEnableOffice);
        }

        private void updateInputHomeTextView(boolean shouldEnabledHome) {
            // Picks either the stored address with the primary color or the home prompt with the
            // secondary color.
            String text = shouldEnabledHome
                    ? mHomeAddress
                    : getString(R.string.host_strings_input_home_txt);
            int colorId = shouldEnabledHome
                    ? R.color.text_w1_dark_primary_color
                    : R.color.text_w2_dark_secondary_color;

            setLocationTextView(mInputHomeTextView, shouldEnabledHome, text, colorId);
        }

        private void updateInputOfficeTextView(boolean shouldEnabledOffice) {
            String text = shouldEnabledOffice
                    ? mOfficeAddress
                    : getString(R.string.host_strings_input_office_txt);
            int colorId = shouldEnabledOffice
                    ? R.color.text_w1_dark_primary_color
                    : R.color.text_w2_dark_secondary_color;

            setLocationTextView(mInputOfficeTextView, shouldEnabledOffice, text, colorId);
        }

        /**
         * Shared by both rows. It reads the color through getActivity, so it must run only after
         * the null check in onPostExecute.
         */
        private void setLocationTextView(TextView textView, boolean shouldEnabled, String text, int colorId) {
            textView.setEnabled(shouldEnabled);

            textView.setText(text);
            textView.setTextColor(ContextCompat.getColor(getActivity(), colorId));
        }
    }
}
