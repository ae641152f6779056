package com.velnenor.hostapp.xea20.accessory.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J3: touching the earphone's NFC tag while it is disconnected asks the accessory service to
 * connect to the address the tag carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class NfcConnectTest {

    @Test
    public void touchedTagAsksTheAccessoryServiceToConnect() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String uri = app.getString(R.string.ndef_uri_scheme) + "://"
                + app.getString(R.string.ndef_uri_host) + "/" + EarphoneTestSupport.ADDRESS;
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(
                NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[] {new NdefMessage(NdefRecord.createTextRecord("en", uri))});

        NfcActivity activity = Robolectric.buildActivity(NfcActivity.class, tag).create().get();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Xea20AccessoryService.class.getName(), started.getComponent().getClassName());
        assertEquals(Xea20AccessoryService.CONNECT_BY_NFC, started.getAction());
        assertEquals(EarphoneTestSupport.ADDRESS,
                started.getStringExtra(Xea20AccessoryService.EXTRA_DEVICE_ADDRESS));
        assertTrue(activity.isFinishing());
    }
}
