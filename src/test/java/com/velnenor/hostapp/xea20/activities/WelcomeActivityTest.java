package com.velnenor.hostapp.xea20.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.GetStartedFragment;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The welcome screen routes a finished setup with a bonded earphone to the first page, a finished
 * setup without it to the onboarding, and a first start to the get-started page.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private Application mApp;

    private PersistentAccessoryAddressStorage mAddressStorage;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mAddressStorage = new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(mApp));
        mAddressStorage.putAddress(new AccessoryAddress(ADDRESS));
    }

    private Intent nextStartedBy(WelcomeActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void finishedSetupWithBondedEarphoneGoesToFirstPage() {
        new TutorialSettingsManager(mApp).setTutorialProgress(true);
        BluetoothDevice earphone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setBondedDevices(Collections.singleton(earphone));

        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);

        assertEquals(Xea20FirstPageActivity.class.getName(),
                nextStartedBy(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishedSetupWithoutBondedEarphoneGoesToOnboarding() {
        new TutorialSettingsManager(mApp).setTutorialProgress(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setBondedDevices(Collections.<BluetoothDevice>emptySet());

        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);

        assertEquals(OnboardingActivity.class.getName(),
                nextStartedBy(activity).getComponent().getClassName());
        assertNull(mAddressStorage.getAddress());
    }

    @Test
    public void firstStartShowsGetStarted() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);

        assertNull(nextStartedBy(activity));
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof GetStartedFragment);
    }
}
