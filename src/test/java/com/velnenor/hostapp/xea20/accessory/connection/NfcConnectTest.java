package com.velnenor.hostapp.xea20.accessory.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hostapp.xea20.AgentBindingHost;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.application.Xea20Application;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.stub.earphone.EarphoneStandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * J3: touching the earphone's NFC tag while it is disconnected opens the app's NFC screen through
 * its manifest filter, which asks the accessory service to connect to the address the tag
 * carries, and the earphone, paired but unknown to the app, connects and the touch is resolved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Xea20Application.class)
public class NfcConnectTest {

    @ClassRule
    public static final AgentBindingHost HOST = new AgentBindingHost();

    @Test
    public void touchedTagConnectsTheEarphone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AgentBindingHost.passAgentBinding();
        EarphoneStandIn earphone = EarphoneTestSupport.bondEarphone();
        // The app knows no earphone yet: the tag hands over its address.
        new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(app)).clearAddress();
        String uri = app.getString(R.string.ndef_uri_scheme) + "://"
                + app.getString(R.string.ndef_uri_host) + "/" + EarphoneTestSupport.ADDRESS;
        NdefRecord record = NdefRecord.createTextRecord("en", uri);
        // Android's NFC dispatch: the type of the tag's first record picks the activity.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(record.toMimeType())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                        new Parcelable[] {new NdefMessage(record)});
        ResolveInfo handler = app.getPackageManager().resolveActivity(tag, 0);
        assertEquals(NfcActivity.class.getName(), handler.activityInfo.name);
        shadowOf(app).clearStartedServices();

        NfcActivity activity = Robolectric.buildActivity(NfcActivity.class, tag).create().get();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Xea20AccessoryService.class.getName(), started.getComponent().getClassName());
        assertEquals(Xea20AccessoryService.CONNECT_BY_NFC, started.getAction());
        assertTrue(activity.isFinishing());
        ServiceController<Xea20AccessoryService> service =
                EarphoneTestSupport.startAccessoryService(started);
        ConnectionController connection = Feature.get(ConnectionController.FEATURE_NAME, app);
        assertTrue(EarphoneTestSupport.await(() -> connection.getConnectionState()
                == ConnectionController.ConnectionState.CONNECTED, 30));
        // The touch is resolved ("Connected to" with the earphone's name, which the tag carries
        // as its host), not failed after the bond wait.
        String connected = app.getString(R.string.host_strings_nfc_connected_txt,
                app.getString(R.string.ndef_uri_host));
        assertTrue(EarphoneTestSupport.await(
                () -> connected.equals(ShadowToast.getTextOfLatestToast()), 15));
        earphone.stop();
        EarphoneTestSupport.awaitLinkClosed();
        service.destroy();
    }
}
