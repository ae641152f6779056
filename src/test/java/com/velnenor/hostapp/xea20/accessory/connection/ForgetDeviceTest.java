package com.velnenor.hostapp.xea20.accessory.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.activities.WelcomeActivity;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J4: forgetting the earphone unpairs it, drops the stored address and setup progress, and
 * starts over at the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetDeviceTest {

    @Test
    public void forgetDeviceUnpairsClearsAndStartsOver() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice earphone =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(EarphoneTestSupport.ADDRESS);
        shadowOf(earphone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(earphone).setCreatedBond(true);
        PersistentAccessoryAddressStorage addresses =
                new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(app));
        addresses.putAddress(new AccessoryAddress(EarphoneTestSupport.ADDRESS));
        new TutorialSettingsManager(app).setTutorialProgress(true);

        // Called from a screen of the app.
        Activity screen = Robolectric.buildActivity(Activity.class).create().get();
        Xea20AccessoryService.forgetDevice(screen);

        assertEquals(BluetoothDevice.BOND_NONE, earphone.getBondState());
        assertNull(addresses.getAddress());
        assertFalse(new TutorialSettingsManager(app).isTutorialProgressCompleted());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
