/*
 * Entry point of the setup flow. It routes to the first page, onboarding, or a get-started screen,
 * based on the Bluetooth state, the tutorial progress and the bonding of the last accessory. When
 * it stays and shows GetStartedFragment, it listens to shared preferences and finishes itself once
 * the tutorial progress key changes. It does not finish itself on its own, so the user can return
 * to it. Its stepper button callbacks are left empty.
 */
package com.velnenor.hostapp.xea20.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.GetStartedFragment;

/**
 * This activity controls tutorial process target user wears Xea20 for the 1st time.
 * If user has finished wearing tutorial, user will never see this screen.
 */
public class WelcomeActivity extends TutorialBaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private void initialize() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // With Bluetooth off, the bond check is skipped. A completed tutorial goes straight to the
        // first page.
        if (adapter.isEnabled() == false) {
            if (isTutorialProgressCompleted()) {
                startFirstPage();
            } else {
                getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
                replaceFragment(false, android.R.id.content, new GetStartedFragment());
            }
        } else {
            if (isTutorialProgressCompleted()) {

                // The tutorial is done but the last accessory is no longer bonded, so the stored
                // address is cleared and the user must connect again through onboarding.
                if (isLastAccessoryBonded()) {
                    startFirstPage();
                } else {
                    getAddressStorage().clearAddress();
                    startConnectingPage();
                }

            } else {
                // Either branch with an unfinished tutorial ends up here, whatever the Bluetooth
                // state. The listener lets this screen close once progress is written elsewhere.
                getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
                replaceFragment(false, android.R.id.content, new GetStartedFragment());
            }
        }
    }

    private void startConnectingPage() {
        // Onboarding continues the setup flow, so the flag is true. The first page ends it, so the
        // flag is false there.
        SetupState.getInstance(this).setShouldContinueSetup(true);
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }

    private void startFirstPage() {
        SetupState.getInstance(this).setShouldContinueSetup(false);
        startActivity(new Intent(this, Xea20FirstPageActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not initialize registered the listener.
        getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the tutorial progress key matters here. Other preference changes are ignored.
        if (getString(R.string.tutorial_progress_preference_key).equals(key)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SetupState.getInstance(this).finishSetup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupState.getInstance(this).startSetup();
    }

    @Override
    public void onBackButtonClick(View view) {
        // NOP
    }

    @Override
    public void onNextButtonClick(View view) {
        // NOP
    }

    @Override
    public void onSkipButtonClick(View view) {
        // NOP
    }

    @Override
    public void onDoneButtonClick(View view) {
        // NOP
    }

}
